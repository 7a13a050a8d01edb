package lk.bhasha.sdk.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Reads the boolean values of a push, which arrive as strings: "true"/"false", "1"/"0" and
 * "yes"/"no" (any case); real booleans and numbers (0 = false) are read too.
 */
public class BooleanTypeAdapter implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonPrimitive value = json.getAsJsonPrimitive();

        if (value.isBoolean())
            return value.getAsBoolean();

        if (value.isNumber())
            return value.getAsInt() != 0;

        String text = value.getAsString().trim();
        return text.equalsIgnoreCase("true") || text.equals("1") || text.equalsIgnoreCase("yes");
    }
}
