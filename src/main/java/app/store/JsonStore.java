package app.store;

import app.task2.TaskContract;

import org.json.JSONObject;

/** Keeps the last JSON handed on, so CachedJsonTask passes on only a changed one. */
public class JsonStore implements TaskContract.Config {
    public JSONObject json;
}
