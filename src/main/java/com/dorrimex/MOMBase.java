/*
 * Defines the bridge between the game and a store plugin: the game calls the do* methods, a
 * concrete subclass carries them out, and every result returns as JSON text through
 * UnityPlayer.UnitySendMessage to the game object MOM. A call's answer carries the game's number
 * under "callback", and an unprompted event carries its name under "event"; both can attach a
 * "data" object. doInit needs no store work and answers at once with the subclass's config.
 */
package com.dorrimex;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** The part of the plugin shared by every store: the calls the game makes, and the messages it gets back. */
public abstract class MOMBase {
    protected static final String GAME_OBJECT = "MOM";
    protected static final String CALLBACK_METHOD = "OnCallback";
    protected static final String EVENT_METHOD = "OnEvent";

    public abstract JSONObject getConfig();

    public void doInit(int callback) {
        doCallback(callback, getConfig());
    }

    public abstract void doExit();

    public abstract void doPurchases(String msg, int callback);

    public abstract void doConsumable(String msg, int callback);

    public abstract void doQueryPurchases(String msg, int callback);

    public abstract void doCheckSubscription(String msg, int callback);

    public abstract void doUpdatePrice(String productJson);

    public abstract void doInitLeaderboard();

    public abstract void doShowLeaderboard(String leaderboardID);

    public abstract void doReportLeaderboard(String leaderboardID, String value);

    /** Answers the game's call {@code callback}; null data tells the game that the call failed. */
    public void doCallback(int callback, JSONObject data) {
        send(CALLBACK_METHOD, "callback", callback, data);
    }

    public void doEvent(String name, JSONObject data) {
        send(EVENT_METHOD, "event", name, data);
    }

    public void doReportEvent(String name, HashMap<String, Object> data) {
        doEvent(name, new JSONObject(data));
    }

    /**
     * Builds, for example, {"callback":7,"data":{...}} or {"event":"IAP.Update","data":{...}}.
     * putOpt leaves "data" out when it is null, and that is how a failed call reaches the game. A
     * JSONException is only printed, so in that case the game hears nothing.
     */
    private void send(String method, String key, Object value, JSONObject data) {
        try {
            UnityPlayer.UnitySendMessage(GAME_OBJECT, method, new JSONObject().put(key, value).putOpt("data", data).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
