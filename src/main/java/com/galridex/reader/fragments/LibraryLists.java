package com.galridex.reader.fragments;

import android.os.Handler;
import android.os.Looper;

import com.galridex.reader.entities.BookEntity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.ApiClient;
import app.api.HttpResponse;

/**
 * The library screens' server calls: each runs off the main thread and answers on it; a list
 * answer {"data":[...]} becomes BookEntity rows.
 */
final class LibraryLists {

    interface Done {
        void onResponse(HttpResponse response);
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private LibraryLists() {
    }

    /** GET (post false) or form POST of path; a failed call answers null. */
    static void call(String path, Map<String, String> params, boolean post, Done done) {
        EXECUTOR.execute(() -> {
            HttpResponse response = null;
            try {
                response = post ? ApiClient.postForm(path, params) : ApiClient.requestGet(path, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpResponse result = response;
            MAIN.post(() -> done.onResponse(result));
        });
    }

    static boolean ok(HttpResponse response) {
        return response != null && response.getStatusCode() == 200;
    }

    /** The rows of a list answer; each keeps its JSON text as the book's JSON object. */
    static ArrayList<BookEntity> books(HttpResponse response) {
        ArrayList<BookEntity> list = new ArrayList<>();
        if (!ok(response)) {
            return list;
        }
        Gson gson = new Gson();
        for (JsonElement item : JsonParser.parseString(response.getBody()).getAsJsonObject().getAsJsonArray("data")) {
            JsonObject object = item.getAsJsonObject();
            object.addProperty("bookJsonObject", object.toString());
            list.add(gson.fromJson(object, BookEntity.class));
        }
        return list;
    }
}
