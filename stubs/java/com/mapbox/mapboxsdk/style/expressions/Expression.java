/* Stand-in for the Mapbox Maps SDK's Expression: the expression tree the code builds (and the style's filters,
   read by Converter). The stand-in map evaluates the filter operators ("==", "!=", "!", "any", "all", "get",
   "has", "geometry-type", "zoom", "literal") against features; the others are only kept. */
package com.mapbox.mapboxsdk.style.expressions;

import android.graphics.Color;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mapbox.geojson.Feature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class Expression {
    private final String operator;
    private final Object[] arguments;

    Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public static Expression get(String key) {
        return new Expression("get", key);
    }

    public static Expression has(String key) {
        return new Expression("has", key);
    }

    public static Expression eq(Expression compareOne, Expression compareTwo) {
        return new Expression("==", compareOne, compareTwo);
    }

    public static Expression eq(Expression compareOne, String compareTwo) {
        return new Expression("==", compareOne, compareTwo);
    }

    public static Expression eq(Expression compareOne, Number compareTwo) {
        return new Expression("==", compareOne, compareTwo);
    }

    public static Expression any(Expression... input) {
        return new Expression("any", (Object[]) input);
    }

    public static Expression all(Expression... input) {
        return new Expression("all", (Object[]) input);
    }

    public static Expression geometryType() {
        return new Expression("geometry-type");
    }

    public static Expression zoom() {
        return new Expression("zoom");
    }

    public static Expression color(int color) {
        return new Expression("rgba", Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) / 255f);
    }

    public static Expression switchCase(Expression... input) {
        return new Expression("case", (Object[]) input);
    }

    public static Interpolator exponential(Number base) {
        return new Interpolator("exponential", base);
    }

    public static Stop stop(Object stop, Object value) {
        return new Stop(stop, value);
    }

    public static Expression interpolate(Interpolator interpolation, Expression number, Stop... stops) {
        List<Object> args = new ArrayList<>();
        args.add(interpolation);
        args.add(number);
        for (Stop s : stops) {
            args.add(s.input);
            args.add(s.output);
        }
        return new Expression("interpolate", args.toArray());
    }

    /** The expression as the style JSON array it stands for. */
    public Object[] toArray() {
        List<Object> out = new ArrayList<>();
        out.add(operator);
        for (Object a : arguments) {
            out.add(a instanceof Expression ? ((Expression) a).toArray() : a);
        }
        return out.toArray();
    }

    @Override
    public String toString() {
        return Arrays.deepToString(toArray());
    }

    /** Stand-in plumbing: the expression's value for a feature at a zoom (filters give a Boolean). */
    public Object evaluate(Feature feature, double zoom) {
        switch (operator) {
            case "literal":
                return arguments[0];
            case "get": {
                JsonElement e = feature.properties() != null ? feature.getProperty((String) arguments[0]) : null;
                if (e == null || e.isJsonNull()) {
                    return null;
                }
                if (e.isJsonPrimitive()) {
                    JsonPrimitive p = e.getAsJsonPrimitive();
                    return p.isNumber() ? (Object) p.getAsDouble() : p.isBoolean() ? (Object) p.getAsBoolean() : p.getAsString();
                }
                return e;
            }
            case "has":
                return feature.hasNonNullValueForProperty((String) arguments[0]);
            case "geometry-type":
                return feature.geometry() != null ? feature.geometry().type() : null;
            case "zoom":
                return zoom;
            case "==":
                return same(value(arguments[0], feature, zoom), value(arguments[1], feature, zoom));
            case "!=":
                return !same(value(arguments[0], feature, zoom), value(arguments[1], feature, zoom));
            case "!":
                // Any value that is not Boolean true, including null or a string, counts as false
                // here, whereas the style spec accepts only a boolean argument for "!".
                return !Boolean.TRUE.equals(value(arguments[0], feature, zoom));
            case "any":
                // As with "!", a non-Boolean argument here counts as false instead of being an
                // error as the style spec requires.
                for (Object a : arguments) {
                    if (Boolean.TRUE.equals(value(a, feature, zoom))) {
                        return true;
                    }
                }
                return false;
            case "all":
                for (Object a : arguments) {
                    if (!Boolean.TRUE.equals(value(a, feature, zoom))) {
                        return false;
                    }
                }
                return true;
            default:
                throw new UnsupportedOperationException("the stand-in map does not evaluate \"" + operator + "\"");
        }
    }

    private static Object value(Object arg, Feature feature, double zoom) {
        return arg instanceof Expression ? ((Expression) arg).evaluate(feature, zoom) : arg;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }

    public static class Interpolator extends Expression {
        Interpolator(String operator, Object... arguments) {
            super(operator, arguments);
        }
    }

    public static class Stop {
        private final Object input;
        private final Object output;

        Stop(Object input, Object output) {
            this.input = input;
            this.output = output;
        }
    }

    /** Reads an expression from style JSON, e.g. ["==", ["get", "class"], "hotel"]. */
    public static final class Converter {
        private Converter() {
        }

        public static Expression convert(JsonArray json) {
            String op = json.get(0).getAsString();
            Object[] args = new Object[json.size() - 1];
            for (int i = 1; i < json.size(); i++) {
                args[i - 1] = convertArgument(json.get(i));
            }
            return new Expression(op, args);
        }

        private static Object convertArgument(JsonElement e) {
            if (e.isJsonArray()) {
                return convert(e.getAsJsonArray());
            } else if (e.isJsonNull()) {
                return null;
            } else if (e.isJsonPrimitive()) {
                JsonPrimitive p = e.getAsJsonPrimitive();
                return p.isNumber() ? (Object) p.getAsDouble() : p.isBoolean() ? (Object) p.getAsBoolean() : p.getAsString();
            }
            return e;
        }
    }
}
