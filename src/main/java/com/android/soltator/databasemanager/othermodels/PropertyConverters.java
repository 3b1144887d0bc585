/*
 * Supplies the greenDAO converters that turn entity field types into storable column values and
 * back. Two generic bases do the work: EnumConverter keeps a constant by its name, and
 * JsonConverter serializes through one shared Gson instance. Each named subclass only fixes the
 * class token in a public no-argument constructor. UriConverter and WineTypeConverter handle their
 * types directly. Every converter passes null through unchanged in both directions.
 */
package com.android.soltator.databasemanager.othermodels;

import android.net.Uri;

import com.android.soltator.databasemanager.vivinomodels.StatisticsStatus;
import com.google.gson.Gson;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * greenDAO converters of the entity properties whose types are not columns: enums are stored by
 * name (an unknown name reads as null), WineType by its number, Uri as text, Context, Address and
 * RankingItem as JSON.
 */
public final class PropertyConverters {

    /**
     * A single Gson instance is shared by every JsonConverter subclass; Gson instances are
     * thread-safe, so no per-call instance is needed.
     */
    static final Gson GSON = new Gson();

    /** Stores an enum constant by its name. */
    public static class EnumConverter<E extends Enum<E>> implements PropertyConverter<E, String> {
        /**
         * Enum.valueOf needs this class token, because the erased type parameter E cannot name the
         * enum at run time.
         */
        final Class<E> type;

        EnumConverter(Class<E> type) {
            this.type = type;
        }

        @Override
        public E convertToEntityProperty(String databaseValue) {
            // This guard is needed because Enum.valueOf throws NullPointerException for a null
            // name.
            if (databaseValue == null) {
                return null;
            }
            // The match is exact and case-sensitive. With UploadStatus, "Completed" gives
            // Completed, but "completed" or a name no longer in the enum throws. The catch turns
            // that into null so the row still loads.
            try {
                return Enum.valueOf(type, databaseValue);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        @Override
        public String convertToDatabaseValue(E entityProperty) {
            // The converter writes name(), not ordinal(), so reordering constants keeps stored
            // rows valid; renaming a constant makes old rows read back as null.
            return entityProperty == null ? null : entityProperty.name();
        }
    }

    /** Stores an object as JSON text. */
    public static class JsonConverter<T> implements PropertyConverter<T, String> {
        /**
         * Gson.fromJson needs this target class, because T is erased.
         */
        final Class<T> type;

        JsonConverter(Class<T> type) {
            this.type = type;
        }

        @Override
        public T convertToEntityProperty(String databaseValue) {
            // Unlike the enum converter, this catches nothing, so malformed stored JSON makes Gson
            // throw JsonSyntaxException out of the read.
            return databaseValue == null ? null : GSON.fromJson(databaseValue, type);
        }

        @Override
        public String convertToDatabaseValue(T entityProperty) {
            return entityProperty == null ? null : GSON.toJson(entityProperty);
        }
    }

    /**
     * Each subclass below only binds its class token, so it can be created with no arguments.
     */
    public static class ActivityVerbConverter extends EnumConverter<ActivityVerb> {
        public ActivityVerbConverter() {
            super(ActivityVerb.class);
        }
    }

    public static class ActivityObjectTypeConverter extends EnumConverter<ActivityObjectType> {
        public ActivityObjectTypeConverter() {
            super(ActivityObjectType.class);
        }
    }

    public static class MatchStatusConverter extends EnumConverter<MatchStatus> {
        public MatchStatusConverter() {
            super(MatchStatus.class);
        }
    }

    public static class UploadStatusConverter extends EnumConverter<UploadStatus> {
        public UploadStatusConverter() {
            super(UploadStatus.class);
        }
    }

    public static class PriceAvailabilityTypeConverter extends EnumConverter<PriceAvailabilityType> {
        public PriceAvailabilityTypeConverter() {
            super(PriceAvailabilityType.class);
        }
    }

    public static class SubscriptionNameConverter extends EnumConverter<SubscriptionName> {
        public SubscriptionNameConverter() {
            super(SubscriptionName.class);
        }
    }

    public static class UserVisibilityConverter extends EnumConverter<UserVisibility> {
        public UserVisibilityConverter() {
            super(UserVisibility.class);
        }
    }

    public static class StatisticsStatusConverter extends EnumConverter<StatisticsStatus> {
        public StatisticsStatusConverter() {
            super(StatisticsStatus.class);
        }
    }

    public static class ContextConverter extends JsonConverter<Context> {
        public ContextConverter() {
            super(Context.class);
        }
    }

    public static class AddressConverter extends JsonConverter<Address> {
        public AddressConverter() {
            super(Address.class);
        }
    }

    public static class RankingItemConverter extends JsonConverter<RankingItem> {
        public RankingItemConverter() {
            super(RankingItem.class);
        }
    }

    /** Stores a Uri as its text. */
    public static class UriConverter implements PropertyConverter<Uri, String> {
        @Override
        public Uri convertToEntityProperty(String databaseValue) {
            // Uri.parse builds the Uri from the text without validating it, and toString on the
            // way out returns that same string.
            return databaseValue == null ? null : Uri.parse(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(Uri entityProperty) {
            return entityProperty == null ? null : entityProperty.toString();
        }
    }

    /** Stores a WineType by its number. */
    public static class WineTypeConverter implements PropertyConverter<WineType, Integer> {
        @Override
        public WineType convertToEntityProperty(Integer databaseValue) {
            // The stored integer goes to WineType.get to find the constant; the write side stores
            // the constant's number field.
            return databaseValue == null ? null : WineType.get(databaseValue);
        }

        @Override
        public Integer convertToDatabaseValue(WineType entityProperty) {
            return entityProperty == null ? null : entityProperty.number;
        }
    }
}
