package com.services.barralibre.barapp.Utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A JSONArray that can travel inside a Serializable (an order in an Intent): it is written as its
 * JSON text and parsed back when read.
 */
public class SerializableJSONArray implements Serializable {

    private transient JSONArray jsonArray;

    public SerializableJSONArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public JSONArray getJSONArray() {
        return jsonArray;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(jsonArray.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            jsonArray = new JSONArray((String) in.readObject());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
