/*
 * The API stand-in's data: named tables of rows (maps), seeded from stubs/data/<table>.json
 * (a JSON array of objects) the first time a table is used; what the routes store stays in memory.
 */
package com.pelrirex.stub.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public final class Store {
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, Map<String, Object>> sessions = new HashMap<>();
    private int nextId = 1000;

    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, Store::load);
    }

    private static List<Map<String, Object>> load(String name) {
        File f = new File(System.getProperty("xunjia.stub.data", "stubs/data"), name + ".json");
        if (!f.exists()) return new ArrayList<>();
        try {
            List<Map<String, Object>> rows = new Gson().fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8),
                    new TypeToken<List<LinkedHashMap<String, Object>>>() { }.getType());
            return rows == null ? new ArrayList<>() : rows;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first row of the table whose field equals the value (compared as strings), or null. */
    public synchronized Map<String, Object> find(String table, String field, Object value) {
        for (Map<String, Object> row : table(table))
            if (row.get(field) != null && Objects.equals(String.valueOf(row.get(field)), String.valueOf(value))) return row;
        return null;
    }

    public synchronized List<Map<String, Object>> findAll(String table, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table(table))
            if (row.get(field) != null && Objects.equals(String.valueOf(row.get(field)), String.valueOf(value))) out.add(row);
        return out;
    }

    /** Stores the row, giving it a fresh "id" when it has none; returns the row. */
    public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        if (!row.containsKey("id")) row.put("id", String.valueOf(nextId++));
        table(table).add(row);
        return row;
    }

    public synchronized boolean delete(String table, String field, Object value) {
        return table(table).removeIf(r -> Objects.equals(String.valueOf(r.get(field)), String.valueOf(value)));
    }

    /** Opens a session for the user row; the token goes back to the app, which sends it with later calls. */
    public synchronized String openSession(Map<String, Object> user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user);
        return token;
    }

    /** The user of the session token, or null when the token is unknown. */
    public synchronized Map<String, Object> sessionUser(String token) {
        return token == null ? null : sessions.get(token);
    }

    public synchronized void closeSession(String token) {
        sessions.remove(token);
    }
}
