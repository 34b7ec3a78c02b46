/*
 * Turns an HTTP response body into a value of the subclass's type argument T. The body is read as
 * a string and parsed as JSON, and then either the whole top-level object or one named field of it
 * is converted to T. The target type is taken from the generic superclass of the concrete
 * subclass, so instances must come from a subclass that fixes T, such as an anonymous class.
 */
package com.dralabex.account.login;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class DataSubFieldCallback<T> extends Callback<T> {

    private String mDataFieldName;

    /**
     * A null or empty name makes parseResponseObject convert the whole top-level object instead of
     * one field.
     */
    public DataSubFieldCallback(String dataFieldName) {
        mDataFieldName = dataFieldName;
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        String string = response.body().string();
        return parseResponseObject(string, id);
    }

    /**
     * Returns null when the root is not a JSON object or the named field is absent; with name
     * "data", {"data":{...}} passes the inner object to parseData, while a top-level array yields
     * null.
     */
    protected T parseResponseObject(String response, int id) throws Exception {
        JsonElement webNode2 = new JsonParser().parse(response);
        if (webNode2 != null && webNode2.isJsonObject()) {
            JsonObject jsonObject = webNode2.getAsJsonObject();
            if (TextUtils.isEmpty(mDataFieldName)) {
                return parseData(webNode2);
            }

            if (jsonObject.has(mDataFieldName)) {
                JsonElement webNode = jsonObject.get(mDataFieldName);
                return parseData(webNode);
            }
        }
        return null;
    }

    public T parseData(JsonElement webNode) throws Exception {
        Type type = getType();
        if (type == null) return null;
        if (type instanceof JsonElement) {
            return (T) webNode;
        } else if (type.equals(String.class)) {
            try {
                return (T) webNode.getAsString();
            } catch (Exception e) {
                return (T) webNode.toString();
            }
        } else {
            try {
                return new Gson().fromJson(webNode, type);
            } catch (JsonParseException e) {
                // unparsable data yields null
            }
        }
        return null;
    }

    /**
     * Reads T from this object's generic superclass and canonicalizes it through Gson's internal
     * type helper by reflection; a subclass declared without a type argument throws, and any
     * reflection failure is logged and gives null, which makes parseData return null.
     */
    private Type getType() {
        Type genType = getClass().getGenericSuperclass();
        if (genType instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterizedType = (ParameterizedType) genType;
        try {
            Class gsonTypes = Class.forName("com.google.gson.internal.$Gson$Types");
            Method canonicalize = gsonTypes.getMethod("canonicalize", Type.class);
            return (Type) canonicalize.invoke((Object) null, parameterizedType.getActualTypeArguments()[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
