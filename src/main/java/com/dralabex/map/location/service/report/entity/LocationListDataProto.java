package com.dralabex.map.location.service.report.entity;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class LocationListDataProto {
    private LocationListDataProto() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public interface LocationListDataOrBuilder extends
            MessageLiteOrBuilder {

        java.util.List<Location>
        getLocationsList();

        Location getLocations(int index);

        int getLocationsCount();

        /**
         * 设备ID
         *
         * <code>optional string muid = 2;</code>
         */
        boolean hasMuid();

        /**
         * 设备ID
         *
         * <code>optional string muid = 2;</code>
         */
        String getMuid();

        /**
         * 设备ID
         *
         * <code>optional string muid = 2;</code>
         */
        ByteString
        getMuidBytes();

        /**
         * 用户ID
         *
         * <code>optional string userid = 3;</code>
         */
        boolean hasUserid();

        /**
         * 用户ID
         *
         * <code>optional string userid = 3;</code>
         */
        String getUserid();

        /**
         * 用户ID
         *
         * <code>optional string userid = 3;</code>
         */
        ByteString
        getUseridBytes();

        /**
         * 应用类型
         *
         * <code>optional string appType = 4;</code>
         */
        boolean hasAppType();

        /**
         * 应用类型
         *
         * <code>optional string appType = 4;</code>
         */
        String getAppType();

        /**
         * 应用类型
         *
         * <code>optional string appType = 4;</code>
         */
        ByteString
        getAppTypeBytes();
    }

    /**
     * Protobuf type {@code LocationListData}
     */
    public static final class LocationListData extends
            GeneratedMessageLite<
                    LocationListData, LocationListData.Builder> implements
            LocationListDataOrBuilder {
        public static final int LOCATIONS_FIELD_NUMBER = 1;
        public static final int MUID_FIELD_NUMBER = 2;
        public static final int USERID_FIELD_NUMBER = 3;
        public static final int APPTYPE_FIELD_NUMBER = 4;
        private static final LocationListData DEFAULT_INSTANCE;
        private static volatile Parser<LocationListData> PARSER;

        static {
            DEFAULT_INSTANCE = new LocationListData();
            GeneratedMessageLite.registerDefaultInstance(
                    LocationListData.class, DEFAULT_INSTANCE);
        }

        private int bitField0_;
        private byte memoizedIsInitialized = 2;
        private Internal.ProtobufList<Location> locations_ = emptyProtobufList();
        /**
         * 设备ID
         *
         * <code>optional string muid = 2;</code>
         */
        private String muid_ = "";
        /**
         * 用户ID
         *
         * <code>optional string userid = 3;</code>
         */
        private String userid_ = "";
        /**
         * 应用类型
         *
         * <code>optional string appType = 4;</code>
         */
        private String appType_ = "";

        private LocationListData() {
        }

        public static LocationListData parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static LocationListData parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static LocationListData parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static LocationListData parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static LocationListData parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static LocationListData parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static LocationListData parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static LocationListData parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static LocationListData parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static LocationListData parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static LocationListData parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static LocationListData parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static LocationListData.Builder newBuilder() {
            return (LocationListData.Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static LocationListData.Builder newBuilder(LocationListData prototype) {
            return (LocationListData.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static LocationListData getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<LocationListData> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        public List<Location> getLocationsList() {
            return locations_;
        }

        public List<? extends LocationOrBuilder>
        getLocationsOrBuilderList() {
            return locations_;
        }

        @Override
        public int getLocationsCount() {
            return locations_.size();
        }

        @Override
        public Location getLocations(int index) {
            return locations_.get(index);
        }

        public LocationOrBuilder getLocationsOrBuilder(
                int index) {
            return locations_.get(index);
        }

        private void ensureLocationsIsMutable() {
            if (!locations_.isModifiable()) {
                locations_ = GeneratedMessageLite.mutableCopy(locations_);
            }
        }

        private void setLocations(
                int index, Location value) {
            value.getClass();
            ensureLocationsIsMutable();
            locations_.set(index, value);
        }

        @SuppressWarnings("unused")
        private void addLocations(Location value) {
            value.getClass();
            ensureLocationsIsMutable();
            locations_.add(value);
        }

        private void addLocations(
                int index, Location value) {
            value.getClass();
            ensureLocationsIsMutable();
            locations_.add(index, value);
        }

        private void addAllLocations(
                Iterable<? extends Location> values) {
            ensureLocationsIsMutable();
            AbstractMessageLite.addAll(
                    values, locations_);
        }

        private void clearLocations() {
            locations_ = emptyProtobufList();
        }

        private void removeLocations(int index) {
            ensureLocationsIsMutable();
            locations_.remove(index);
        }

        /**
         * 设备ID
         *
         * <code>optional string muid = 2;</code>
         */
        @Override
        public boolean hasMuid() {
            return ((bitField0_ & 0x00000001) != 0);
        }

        /**
         * 设备ID
         *
         * <code>optional string muid = 2;</code>
         */
        @Override
        public String getMuid() {
            return muid_;
        }

        /**
         * 设备ID
         *
         * <code>optional string muid = 2;</code>
         */
        @Override
        public ByteString
        getMuidBytes() {
            return ByteString.copyFromUtf8(muid_);
        }

        /**
         * 设备ID
         *
         * <code>optional string muid = 2;</code>
         */
        private void setMuid(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000001;
            muid_ = value;
        }

        /**
         * 设备ID
         *
         * <code>optional string muid = 2;</code>
         */
        private void clearMuid() {
            bitField0_ = (bitField0_ & ~0x00000001);
            muid_ = getDefaultInstance().getMuid();
        }

        /**
         * 设备ID
         *
         * <code>optional string muid = 2;</code>
         */
        private void setMuidBytes(
                ByteString value) {
            muid_ = value.toStringUtf8();
            bitField0_ |= 0x00000001;
        }

        /**
         * 用户ID
         *
         * <code>optional string userid = 3;</code>
         */
        @Override
        public boolean hasUserid() {
            return ((bitField0_ & 0x00000002) != 0);
        }

        /**
         * 用户ID
         *
         * <code>optional string userid = 3;</code>
         */
        @Override
        public String getUserid() {
            return userid_;
        }

        /**
         * 用户ID
         *
         * <code>optional string userid = 3;</code>
         */
        @Override
        public ByteString
        getUseridBytes() {
            return ByteString.copyFromUtf8(userid_);
        }

        /**
         * 用户ID
         *
         * <code>optional string userid = 3;</code>
         */
        private void setUserid(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000002;
            userid_ = value;
        }

        /**
         * 用户ID
         *
         * <code>optional string userid = 3;</code>
         */
        private void clearUserid() {
            bitField0_ = (bitField0_ & ~0x00000002);
            userid_ = getDefaultInstance().getUserid();
        }

        /**
         * 用户ID
         *
         * <code>optional string userid = 3;</code>
         */
        private void setUseridBytes(
                ByteString value) {
            userid_ = value.toStringUtf8();
            bitField0_ |= 0x00000002;
        }

        /**
         * 应用类型
         *
         * <code>optional string appType = 4;</code>
         */
        @Override
        public boolean hasAppType() {
            return ((bitField0_ & 0x00000004) != 0);
        }

        /**
         * 应用类型
         *
         * <code>optional string appType = 4;</code>
         */
        @Override
        public String getAppType() {
            return appType_;
        }

        /**
         * 应用类型
         *
         * <code>optional string appType = 4;</code>
         */
        @Override
        public ByteString
        getAppTypeBytes() {
            return ByteString.copyFromUtf8(appType_);
        }

        /**
         * 应用类型
         *
         * <code>optional string appType = 4;</code>
         */
        private void setAppType(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000004;
            appType_ = value;
        }

        /**
         * 应用类型
         *
         * <code>optional string appType = 4;</code>
         */
        private void clearAppType() {
            bitField0_ = (bitField0_ & ~0x00000004);
            appType_ = getDefaultInstance().getAppType();
        }

        /**
         * 应用类型
         *
         * <code>optional string appType = 4;</code>
         */
        private void setAppTypeBytes(
                ByteString value) {
            appType_ = value.toStringUtf8();
            bitField0_ |= 0x00000004;
        }

        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new LocationListData();
                }
                case NEW_BUILDER: {
                    return new LocationListData.Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[]{
                            "bitField0_",
                            "locations_",
                            Location.class,
                            "muid_",
                            "userid_",
                            "appType_",
                    };
                    String info =
                            "\u0001\u0004\u0000\u0001\u0001\u0004\u0004\u0000\u0001\u0004\u0001\u041b"
                                    + "\u0002\u0508\u0000\u0003\u0508\u0001\u0004\u0508\u0002";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<LocationListData> parser = PARSER;
                    if (parser == null) {
                        synchronized (LocationListData.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<LocationListData>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return memoizedIsInitialized;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    memoizedIsInitialized = (byte) (arg0 == null ? 0 : 1);
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        /**
         * Protobuf type {@code LocationListData}
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        LocationListData, LocationListData.Builder> implements
                LocationListDataOrBuilder {
            // Construct using LocationListDataProto.LocationListData.newBuilder()
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            @Override
            public List<Location> getLocationsList() {
                return Collections.unmodifiableList(
                        instance.getLocationsList());
            }

            @Override
            public int getLocationsCount() {
                return instance.getLocationsCount();
            }

            @Override
            public Location getLocations(int index) {
                return instance.getLocations(index);
            }

            public Builder setLocations(
                    int index, Location value) {
                copyOnWrite();
                instance.setLocations(index, value);
                return this;
            }

            public Builder setLocations(
                    int index, Location.Builder builderForValue) {
                copyOnWrite();
                instance.setLocations(
                        index, builderForValue.build());
                return this;
            }

            public Builder addLocations(Location value) {
                copyOnWrite();
                instance.addLocations(value);
                return this;
            }

            public Builder addLocations(
                    int index, Location value) {
                copyOnWrite();
                instance.addLocations(index, value);
                return this;
            }

            public Builder addLocations(
                    Location.Builder builderForValue) {
                copyOnWrite();
                instance.addLocations(builderForValue.build());
                return this;
            }

            public Builder addLocations(
                    int index, Location.Builder builderForValue) {
                copyOnWrite();
                instance.addLocations(index, builderForValue.build());
                return this;
            }

            public Builder addAllLocations(
                    Iterable<? extends Location> values) {
                copyOnWrite();
                instance.addAllLocations(values);
                return this;
            }

            public Builder clearLocations() {
                copyOnWrite();
                instance.clearLocations();
                return this;
            }

            public Builder removeLocations(int index) {
                copyOnWrite();
                instance.removeLocations(index);
                return this;
            }

            /**
             * 设备ID
             *
             * <code>optional string muid = 2;</code>
             */
            @Override
            public boolean hasMuid() {
                return instance.hasMuid();
            }

            /**
             * 设备ID
             *
             * <code>optional string muid = 2;</code>
             */
            @Override
            public String getMuid() {
                return instance.getMuid();
            }

            /**
             * 设备ID
             *
             * <code>optional string muid = 2;</code>
             */
            @Override
            public ByteString
            getMuidBytes() {
                return instance.getMuidBytes();
            }

            /**
             * 设备ID
             *
             * <code>optional string muid = 2;</code>
             */
            public Builder setMuid(
                    String value) {
                copyOnWrite();
                instance.setMuid(value);
                return this;
            }

            /**
             * 设备ID
             *
             * <code>optional string muid = 2;</code>
             */
            public Builder clearMuid() {
                copyOnWrite();
                instance.clearMuid();
                return this;
            }

            /**
             * 设备ID
             *
             * <code>optional string muid = 2;</code>
             */
            public Builder setMuidBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setMuidBytes(value);
                return this;
            }

            /**
             * 用户ID
             *
             * <code>optional string userid = 3;</code>
             */
            @Override
            public boolean hasUserid() {
                return instance.hasUserid();
            }

            /**
             * 用户ID
             *
             * <code>optional string userid = 3;</code>
             */
            @Override
            public String getUserid() {
                return instance.getUserid();
            }

            /**
             * 用户ID
             *
             * <code>optional string userid = 3;</code>
             */
            @Override
            public ByteString
            getUseridBytes() {
                return instance.getUseridBytes();
            }

            /**
             * 用户ID
             *
             * <code>optional string userid = 3;</code>
             */
            public Builder setUserid(
                    String value) {
                copyOnWrite();
                instance.setUserid(value);
                return this;
            }

            /**
             * 用户ID
             *
             * <code>optional string userid = 3;</code>
             */
            public Builder clearUserid() {
                copyOnWrite();
                instance.clearUserid();
                return this;
            }

            /**
             * 用户ID
             *
             * <code>optional string userid = 3;</code>
             */
            public Builder setUseridBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setUseridBytes(value);
                return this;
            }

            /**
             * 应用类型
             *
             * <code>optional string appType = 4;</code>
             */
            @Override
            public boolean hasAppType() {
                return instance.hasAppType();
            }

            /**
             * 应用类型
             *
             * <code>optional string appType = 4;</code>
             */
            @Override
            public String getAppType() {
                return instance.getAppType();
            }

            /**
             * 应用类型
             *
             * <code>optional string appType = 4;</code>
             */
            @Override
            public ByteString
            getAppTypeBytes() {
                return instance.getAppTypeBytes();
            }

            /**
             * 应用类型
             *
             * <code>optional string appType = 4;</code>
             */
            public Builder setAppType(
                    String value) {
                copyOnWrite();
                instance.setAppType(value);
                return this;
            }

            /**
             * 应用类型
             *
             * <code>optional string appType = 4;</code>
             */
            public Builder clearAppType() {
                copyOnWrite();
                instance.clearAppType();
                return this;
            }

            /**
             * 应用类型
             *
             * <code>optional string appType = 4;</code>
             */
            public Builder setAppTypeBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setAppTypeBytes(value);
                return this;
            }
        }
    }

    public interface LocationOrBuilder extends
            MessageLiteOrBuilder {

        /**
         * 纬度
         *
         * <code>optional double lat = 1;</code>
         */
        boolean hasLat();

        /**
         * 纬度
         *
         * <code>optional double lat = 1;</code>
         */
        double getLat();

        /**
         * 经度
         *
         * <code>optional double lng = 2;</code>
         */
        boolean hasLng();

        /**
         * 经度
         *
         * <code>optional double lng = 2;</code>
         */
        double getLng();

        /**
         * <code>optional double sp = 3;</code>
         */
        boolean hasSp();

        /**
         * <code>optional double sp = 3;</code>
         */
        double getSp();

        /**
         * <code>optional double accuracy = 4;</code>
         */
        boolean hasAccuracy();

        /**
         * <code>optional double accuracy = 4;</code>
         */
        double getAccuracy();

        /**
         * 时区
         *
         * <code>optional int32 tz = 5;</code>
         */
        boolean hasTz();

        /**
         * 时区
         *
         * <code>optional int32 tz = 5;</code>
         */
        int getTz();

        /**
         * 时间戳
         *
         * <code>optional int32 ts = 6;</code>
         */
        boolean hasTs();

        /**
         * 时间戳
         *
         * <code>optional int32 ts = 6;</code>
         */
        int getTs();

        /**
         * <code>optional string bss = 7;</code>
         */
        boolean hasBss();

        /**
         * <code>optional string bss = 7;</code>
         */
        String getBss();

        /**
         * <code>optional string bss = 7;</code>
         */
        ByteString
        getBssBytes();

        /**
         * 基站编号
         *
         * <code>optional string cid = 8;</code>
         */
        boolean hasCid();

        /**
         * 基站编号
         *
         * <code>optional string cid = 8;</code>
         */
        String getCid();

        /**
         * 基站编号
         *
         * <code>optional string cid = 8;</code>
         */
        ByteString
        getCidBytes();

        /**
         * <code>optional string lac = 9;</code>
         */
        boolean hasLac();

        /**
         * <code>optional string lac = 9;</code>
         */
        String getLac();

        /**
         * <code>optional string lac = 9;</code>
         */
        ByteString
        getLacBytes();
    }

    /**
     * Protobuf type {@code Location}
     */
    public static final class Location extends
            GeneratedMessageLite<
                    Location, Location.Builder> implements
            LocationOrBuilder {
        /**
         * 纬度
         *
         * <code>optional double lat = 1;</code>
         */
        public static final int LAT_FIELD_NUMBER = 1;
        /**
         * 经度
         *
         * <code>optional double lng = 2;</code>
         */
        public static final int LNG_FIELD_NUMBER = 2;
        /**
         * <code>optional double sp = 3;</code>
         */
        public static final int SP_FIELD_NUMBER = 3;
        /**
         * <code>optional double accuracy = 4;</code>
         */
        public static final int ACCURACY_FIELD_NUMBER = 4;
        /**
         * 时区
         *
         * <code>optional int32 tz = 5;</code>
         */
        public static final int TZ_FIELD_NUMBER = 5;
        /**
         * 时间戳
         *
         * <code>optional int32 ts = 6;</code>
         */
        public static final int TS_FIELD_NUMBER = 6;
        /**
         * <code>optional string bss = 7;</code>
         */
        public static final int BSS_FIELD_NUMBER = 7;
        /**
         * 基站编号
         *
         * <code>optional string cid = 8;</code>
         */
        public static final int CID_FIELD_NUMBER = 8;
        /**
         * <code>optional string lac = 9;</code>
         */
        public static final int LAC_FIELD_NUMBER = 9;
        private static final Location DEFAULT_INSTANCE;
        private static volatile Parser<Location> PARSER;

        static {
            DEFAULT_INSTANCE = new Location();
            GeneratedMessageLite.registerDefaultInstance(
                    Location.class, DEFAULT_INSTANCE);
        }

        private int bitField0_;
        private byte memoizedIsInitialized = 2;
        /**
         * 纬度
         *
         * <code>optional double lat = 1;</code>
         */
        private double lat_;
        /**
         * 经度
         *
         * <code>optional double lng = 2;</code>
         */
        private double lng_;
        /**
         * <code>optional double sp = 3;</code>
         */
        private double sp_;
        /**
         * <code>optional double accuracy = 4;</code>
         */
        private double accuracy_;
        /**
         * 时区
         *
         * <code>optional int32 tz = 5;</code>
         */
        private int tz_;
        /**
         * 时间戳
         *
         * <code>optional int32 ts = 6;</code>
         */
        private int ts_;
        /**
         * <code>optional string bss = 7;</code>
         */
        private String bss_ = "";
        /**
         * 基站编号
         *
         * <code>optional string cid = 8;</code>
         */
        private String cid_ = "";
        /**
         * <code>optional string lac = 9;</code>
         */
        private String lac_ = "";

        private Location() {
        }

        public static Location parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Location parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Location parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Location parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Location parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Location parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Location parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static Location parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Location parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static Location parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Location parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static Location parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Location.Builder newBuilder() {
            return (Location.Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Location.Builder newBuilder(Location prototype) {
            return (Location.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static Location getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<Location> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        /**
         * 纬度
         *
         * <code>optional double lat = 1;</code>
         */
        @Override
        public boolean hasLat() {
            return ((bitField0_ & 0x00000001) != 0);
        }

        /**
         * 纬度
         *
         * <code>optional double lat = 1;</code>
         */
        @Override
        public double getLat() {
            return lat_;
        }

        /**
         * 纬度
         *
         * <code>optional double lat = 1;</code>
         */
        private void setLat(double value) {
            bitField0_ |= 0x00000001;
            lat_ = value;
        }

        /**
         * 纬度
         *
         * <code>optional double lat = 1;</code>
         */
        private void clearLat() {
            bitField0_ = (bitField0_ & ~0x00000001);
            lat_ = 0.0D;
        }

        /**
         * 经度
         *
         * <code>optional double lng = 2;</code>
         */
        @Override
        public boolean hasLng() {
            return ((bitField0_ & 0x00000002) != 0);
        }

        /**
         * 经度
         *
         * <code>optional double lng = 2;</code>
         */
        @Override
        public double getLng() {
            return lng_;
        }

        /**
         * 经度
         *
         * <code>optional double lng = 2;</code>
         */
        private void setLng(double value) {
            bitField0_ |= 0x00000002;
            lng_ = value;
        }

        /**
         * 经度
         *
         * <code>optional double lng = 2;</code>
         */
        private void clearLng() {
            bitField0_ = (bitField0_ & ~0x00000002);
            lng_ = 0.0D;
        }

        /**
         * <code>optional double sp = 3;</code>
         */
        @Override
        public boolean hasSp() {
            return ((bitField0_ & 0x00000004) != 0);
        }

        /**
         * <code>optional double sp = 3;</code>
         */
        @Override
        public double getSp() {
            return sp_;
        }

        /**
         * <code>optional double sp = 3;</code>
         */
        private void setSp(double value) {
            bitField0_ |= 0x00000004;
            sp_ = value;
        }

        /**
         * <code>optional double sp = 3;</code>
         */
        private void clearSp() {
            bitField0_ = (bitField0_ & ~0x00000004);
            sp_ = 0.0D;
        }

        /**
         * <code>optional double accuracy = 4;</code>
         */
        @Override
        public boolean hasAccuracy() {
            return ((bitField0_ & 0x00000008) != 0);
        }

        /**
         * <code>optional double accuracy = 4;</code>
         */
        @Override
        public double getAccuracy() {
            return accuracy_;
        }

        /**
         * <code>optional double accuracy = 4;</code>
         */
        private void setAccuracy(double value) {
            bitField0_ |= 0x00000008;
            accuracy_ = value;
        }

        /**
         * <code>optional double accuracy = 4;</code>
         */
        private void clearAccuracy() {
            bitField0_ = (bitField0_ & ~0x00000008);
            accuracy_ = 0.0D;
        }

        /**
         * 时区
         *
         * <code>optional int32 tz = 5;</code>
         */
        @Override
        public boolean hasTz() {
            return ((bitField0_ & 0x00000010) != 0);
        }

        /**
         * 时区
         *
         * <code>optional int32 tz = 5;</code>
         */
        @Override
        public int getTz() {
            return tz_;
        }

        /**
         * 时区
         *
         * <code>optional int32 tz = 5;</code>
         */
        private void setTz(int value) {
            bitField0_ |= 0x00000010;
            tz_ = value;
        }

        /**
         * 时区
         *
         * <code>optional int32 tz = 5;</code>
         */
        private void clearTz() {
            bitField0_ = (bitField0_ & ~0x00000010);
            tz_ = 0;
        }

        /**
         * 时间戳
         *
         * <code>optional int32 ts = 6;</code>
         */
        @Override
        public boolean hasTs() {
            return ((bitField0_ & 0x00000020) != 0);
        }

        /**
         * 时间戳
         *
         * <code>optional int32 ts = 6;</code>
         */
        @Override
        public int getTs() {
            return ts_;
        }

        /**
         * 时间戳
         *
         * <code>optional int32 ts = 6;</code>
         */
        private void setTs(int value) {
            bitField0_ |= 0x00000020;
            ts_ = value;
        }

        /**
         * 时间戳
         *
         * <code>optional int32 ts = 6;</code>
         */
        private void clearTs() {
            bitField0_ = (bitField0_ & ~0x00000020);
            ts_ = 0;
        }

        /**
         * <code>optional string bss = 7;</code>
         */
        @Override
        public boolean hasBss() {
            return ((bitField0_ & 0x00000040) != 0);
        }

        /**
         * <code>optional string bss = 7;</code>
         */
        @Override
        public String getBss() {
            return bss_;
        }

        /**
         * <code>optional string bss = 7;</code>
         */
        @Override
        public ByteString
        getBssBytes() {
            return ByteString.copyFromUtf8(bss_);
        }

        /**
         * <code>optional string bss = 7;</code>
         */
        private void setBss(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000040;
            bss_ = value;
        }

        /**
         * <code>optional string bss = 7;</code>
         */
        private void clearBss() {
            bitField0_ = (bitField0_ & ~0x00000040);
            bss_ = getDefaultInstance().getBss();
        }

        /**
         * <code>optional string bss = 7;</code>
         */
        private void setBssBytes(
                ByteString value) {
            bss_ = value.toStringUtf8();
            bitField0_ |= 0x00000040;
        }

        /**
         * 基站编号
         *
         * <code>optional string cid = 8;</code>
         */
        @Override
        public boolean hasCid() {
            return ((bitField0_ & 0x00000080) != 0);
        }

        /**
         * 基站编号
         *
         * <code>optional string cid = 8;</code>
         */
        @Override
        public String getCid() {
            return cid_;
        }

        /**
         * 基站编号
         *
         * <code>optional string cid = 8;</code>
         */
        @Override
        public ByteString
        getCidBytes() {
            return ByteString.copyFromUtf8(cid_);
        }

        /**
         * 基站编号
         *
         * <code>optional string cid = 8;</code>
         */
        private void setCid(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000080;
            cid_ = value;
        }

        /**
         * 基站编号
         *
         * <code>optional string cid = 8;</code>
         */
        private void clearCid() {
            bitField0_ = (bitField0_ & ~0x00000080);
            cid_ = getDefaultInstance().getCid();
        }

        /**
         * 基站编号
         *
         * <code>optional string cid = 8;</code>
         */
        private void setCidBytes(
                ByteString value) {
            cid_ = value.toStringUtf8();
            bitField0_ |= 0x00000080;
        }

        /**
         * <code>optional string lac = 9;</code>
         */
        @Override
        public boolean hasLac() {
            return ((bitField0_ & 0x00000100) != 0);
        }

        /**
         * <code>optional string lac = 9;</code>
         */
        @Override
        public String getLac() {
            return lac_;
        }

        /**
         * <code>optional string lac = 9;</code>
         */
        @Override
        public ByteString
        getLacBytes() {
            return ByteString.copyFromUtf8(lac_);
        }

        /**
         * <code>optional string lac = 9;</code>
         */
        private void setLac(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000100;
            lac_ = value;
        }

        /**
         * <code>optional string lac = 9;</code>
         */
        private void clearLac() {
            bitField0_ = (bitField0_ & ~0x00000100);
            lac_ = getDefaultInstance().getLac();
        }

        /**
         * <code>optional string lac = 9;</code>
         */
        private void setLacBytes(
                ByteString value) {
            lac_ = value.toStringUtf8();
            bitField0_ |= 0x00000100;
        }

        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new Location();
                }
                case NEW_BUILDER: {
                    return new Location.Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[]{
                            "bitField0_",
                            "lat_",
                            "lng_",
                            "sp_",
                            "accuracy_",
                            "tz_",
                            "ts_",
                            "bss_",
                            "cid_",
                            "lac_",
                    };
                    String info =
                            "\u0001\t\u0000\u0001\u0001\t\t\u0000\u0000\t\u0001\u0500\u0000\u0002\u0500"
                                    + "\u0001\u0003\u0500\u0002\u0004\u0500\u0003\u0005\u0504\u0004\u0006\u0504\u0005"
                                    + "\u0007\u0508\u0006\b\u0508\u0007\t\u0508\b";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<Location> parser = PARSER;
                    if (parser == null) {
                        synchronized (Location.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<Location>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return memoizedIsInitialized;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    memoizedIsInitialized = (byte) (arg0 == null ? 0 : 1);
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        /**
         * Protobuf type {@code Location}
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        Location, Location.Builder> implements
                LocationOrBuilder {
            // Construct using LocationListDataProto.Location.newBuilder()
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * 纬度
             *
             * <code>optional double lat = 1;</code>
             */
            @Override
            public boolean hasLat() {
                return instance.hasLat();
            }

            /**
             * 纬度
             *
             * <code>optional double lat = 1;</code>
             */
            @Override
            public double getLat() {
                return instance.getLat();
            }

            /**
             * 纬度
             *
             * <code>optional double lat = 1;</code>
             */
            public Builder setLat(double value) {
                copyOnWrite();
                instance.setLat(value);
                return this;
            }

            /**
             * 纬度
             *
             * <code>optional double lat = 1;</code>
             */
            public Builder clearLat() {
                copyOnWrite();
                instance.clearLat();
                return this;
            }

            /**
             * 经度
             *
             * <code>optional double lng = 2;</code>
             */
            @Override
            public boolean hasLng() {
                return instance.hasLng();
            }

            /**
             * 经度
             *
             * <code>optional double lng = 2;</code>
             */
            @Override
            public double getLng() {
                return instance.getLng();
            }

            /**
             * 经度
             *
             * <code>optional double lng = 2;</code>
             */
            public Builder setLng(double value) {
                copyOnWrite();
                instance.setLng(value);
                return this;
            }

            /**
             * 经度
             *
             * <code>optional double lng = 2;</code>
             */
            public Builder clearLng() {
                copyOnWrite();
                instance.clearLng();
                return this;
            }

            /**
             * <code>optional double sp = 3;</code>
             */
            @Override
            public boolean hasSp() {
                return instance.hasSp();
            }

            /**
             * <code>optional double sp = 3;</code>
             */
            @Override
            public double getSp() {
                return instance.getSp();
            }

            /**
             * <code>optional double sp = 3;</code>
             */
            public Builder setSp(double value) {
                copyOnWrite();
                instance.setSp(value);
                return this;
            }

            /**
             * <code>optional double sp = 3;</code>
             */
            public Builder clearSp() {
                copyOnWrite();
                instance.clearSp();
                return this;
            }

            /**
             * <code>optional double accuracy = 4;</code>
             */
            @Override
            public boolean hasAccuracy() {
                return instance.hasAccuracy();
            }

            /**
             * <code>optional double accuracy = 4;</code>
             */
            @Override
            public double getAccuracy() {
                return instance.getAccuracy();
            }

            /**
             * <code>optional double accuracy = 4;</code>
             */
            public Builder setAccuracy(double value) {
                copyOnWrite();
                instance.setAccuracy(value);
                return this;
            }

            /**
             * <code>optional double accuracy = 4;</code>
             */
            public Builder clearAccuracy() {
                copyOnWrite();
                instance.clearAccuracy();
                return this;
            }

            /**
             * 时区
             *
             * <code>optional int32 tz = 5;</code>
             */
            @Override
            public boolean hasTz() {
                return instance.hasTz();
            }

            /**
             * 时区
             *
             * <code>optional int32 tz = 5;</code>
             */
            @Override
            public int getTz() {
                return instance.getTz();
            }

            /**
             * 时区
             *
             * <code>optional int32 tz = 5;</code>
             */
            public Builder setTz(int value) {
                copyOnWrite();
                instance.setTz(value);
                return this;
            }

            /**
             * 时区
             *
             * <code>optional int32 tz = 5;</code>
             */
            public Builder clearTz() {
                copyOnWrite();
                instance.clearTz();
                return this;
            }

            /**
             * 时间戳
             *
             * <code>optional int32 ts = 6;</code>
             */
            @Override
            public boolean hasTs() {
                return instance.hasTs();
            }

            /**
             * 时间戳
             *
             * <code>optional int32 ts = 6;</code>
             */
            @Override
            public int getTs() {
                return instance.getTs();
            }

            /**
             * 时间戳
             *
             * <code>optional int32 ts = 6;</code>
             */
            public Builder setTs(int value) {
                copyOnWrite();
                instance.setTs(value);
                return this;
            }

            /**
             * 时间戳
             *
             * <code>optional int32 ts = 6;</code>
             */
            public Builder clearTs() {
                copyOnWrite();
                instance.clearTs();
                return this;
            }

            /**
             * <code>optional string bss = 7;</code>
             */
            @Override
            public boolean hasBss() {
                return instance.hasBss();
            }

            /**
             * <code>optional string bss = 7;</code>
             */
            @Override
            public String getBss() {
                return instance.getBss();
            }

            /**
             * <code>optional string bss = 7;</code>
             */
            @Override
            public ByteString
            getBssBytes() {
                return instance.getBssBytes();
            }

            /**
             * <code>optional string bss = 7;</code>
             */
            public Builder setBss(
                    String value) {
                copyOnWrite();
                instance.setBss(value);
                return this;
            }

            /**
             * <code>optional string bss = 7;</code>
             */
            public Builder clearBss() {
                copyOnWrite();
                instance.clearBss();
                return this;
            }

            /**
             * <code>optional string bss = 7;</code>
             */
            public Builder setBssBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setBssBytes(value);
                return this;
            }

            /**
             * 基站编号
             *
             * <code>optional string cid = 8;</code>
             */
            @Override
            public boolean hasCid() {
                return instance.hasCid();
            }

            /**
             * 基站编号
             *
             * <code>optional string cid = 8;</code>
             */
            @Override
            public String getCid() {
                return instance.getCid();
            }

            /**
             * 基站编号
             *
             * <code>optional string cid = 8;</code>
             */
            @Override
            public ByteString
            getCidBytes() {
                return instance.getCidBytes();
            }

            /**
             * 基站编号
             *
             * <code>optional string cid = 8;</code>
             */
            public Builder setCid(
                    String value) {
                copyOnWrite();
                instance.setCid(value);
                return this;
            }

            /**
             * 基站编号
             *
             * <code>optional string cid = 8;</code>
             */
            public Builder clearCid() {
                copyOnWrite();
                instance.clearCid();
                return this;
            }

            /**
             * 基站编号
             *
             * <code>optional string cid = 8;</code>
             */
            public Builder setCidBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setCidBytes(value);
                return this;
            }

            /**
             * <code>optional string lac = 9;</code>
             */
            @Override
            public boolean hasLac() {
                return instance.hasLac();
            }

            /**
             * <code>optional string lac = 9;</code>
             */
            @Override
            public String getLac() {
                return instance.getLac();
            }

            /**
             * <code>optional string lac = 9;</code>
             */
            @Override
            public ByteString
            getLacBytes() {
                return instance.getLacBytes();
            }

            /**
             * <code>optional string lac = 9;</code>
             */
            public Builder setLac(
                    String value) {
                copyOnWrite();
                instance.setLac(value);
                return this;
            }

            /**
             * <code>optional string lac = 9;</code>
             */
            public Builder clearLac() {
                copyOnWrite();
                instance.clearLac();
                return this;
            }

            /**
             * <code>optional string lac = 9;</code>
             */
            public Builder setLacBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setLacBytes(value);
                return this;
            }
        }
    }
}
