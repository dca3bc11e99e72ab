/*
 * Polls the server for the outcome of each pending QR-code authorization and reports each outcome
 * once to that session's handler. addSession puts a session in the shared list and starts a daemon
 * Timer on first use. Each tick, the timer task copies the list under the poller's lock and either
 * expires a session or sends one asynchronous result request for it. Sessions leave only through
 * removeSession, which cancels the timer and task once the list is empty. The next addSession then
 * builds a new Timer and task, so polling can restart any number of times.
 */
package com.jd.smartcloudmobilesdk.shopping.auth;

import android.text.TextUtils;

import com.jd.smartcloudmobilesdk.init.AppManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;
import com.jd.smartcloudmobilesdk.shopping.SmartBuyManager;
import com.jd.smartcloudmobilesdk.shopping.bean.AuthResultRecv;
import com.jd.smartcloudmobilesdk.shopping.request.NetRequestManager;
import com.jd.smartcloudmobilesdk.utils.JLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthPoller {
    /**
     * Created on first use by getInstance and shared by every caller.
     */
    public static AuthPoller instance;

    /**
     * Runs on the Timer's background thread, and addSession creates one instance per Timer.
     */
    public final class AuthPollTask extends TimerTask {

        private AuthPollTask() {}

        public final void run() {


            // removeSession sets stopped when the last session leaves, so a run that was already
            // queued returns without sending requests.
            if(stopped)
                return;

            // Iterate over a copy, expired sessions are removed while looping
            final ArrayList<AuthSession> current;
            synchronized (AuthPoller.this) {
                current = new ArrayList<>(sessions);
            }
            for (final AuthSession session : current) {
                long now = System.currentTimeMillis();
                // The value is compared against the current wall-clock milliseconds, so it must
                // hold an absolute deadline and not a duration in seconds.
                if(now >= session.request.getExpiresIn()) {

                    // Expiry reuses the SUCCESS channel with a built result carrying code 30004,
                    // which the server path below also treats as final, so handlers see one shape
                    // for both cases.
                    AuthResultRecv timeout = new AuthResultRecv();
                    timeout.setCode("30004");
                    timeout.setErrorMsg("未找到二维码对应信息");
                    session.handler.netDataCallback(SmartBuyManager.SUCCESS, session.request, timeout);
                    // Removing the session ends its polling, and if it was the last session the
                    // timer is cancelled too.
                    removeSession(session);
                } else {

                    JSONObject params = new JSONObject();

                    try {
                        params.put("device_id", AppManager.getInstance().getDeviceId());
                        params.put("user_qrcode", session.request.getUserQrcode());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AppManager.getInstance().getRequestId();

                    // The request is asynchronous and the timer keeps firing, so a slow reply can
                    // arrive after the next tick has already sent another request for the same
                    // session.
                    NetRequestManager.requestWithValidation("https://api.example/endpoint", "jingdong.smart.api.auth.getresult", params.toString(), new ResponseCallback() {
                        public void onSuccess(String response) {
                            JLog.e("AuthPoller", "getQrcodeAuthResponse Success: " + response);

                            AuthResultRecv result = AuthResponseParser.parseAuthResult(response);
                            // A code of "200" or "0" means authorized. parseAuthResult has already
                            // stored the access token in AppManager by this point.
                            if(result.getCode() != null && (result.getCode().equals("200") || result.getCode().equals("0"))) {
                                session.handler.netDataCallback(SmartBuyManager.SUCCESS, session.request, result);
                                removeSession(session);
                            } else {
                                // An empty code maps to 0 and reaches default, so polling
                                // continues. A code that is not numeric makes Integer.parseInt
                                // throw inside onSuccess.
                                switch(TextUtils.isEmpty(result.getCode()) ? 0 : Integer.parseInt(result.getCode())) {
                                    // 30002 keeps the session, so it is polled again on the next
                                    // tick.
                                    case 30002:
                                        break;
                                    case 30003:
                                    case 30004:
                                    case 30005:
                                    case 30006:
                                    case 30007:
                                    case 30010:
                                    case 30011:
                                    case 30012:
                                    case 30013:
                                    case 30014:
                                    case 30015:
                                    case 30016:
                                    case 30017:
                                        // These codes are final, so the result is delivered once
                                        // and the session is removed. Control then falls into the
                                        // cases below, whose break does nothing more.
                                        session.handler.netDataCallback(SmartBuyManager.SUCCESS, session.request, result);
                                        removeSession(session);
                                    // 30008, 30009 and any unlisted code leave the session in
                                    // place for another poll.
                                    case 30008:
                                    case 30009:
                                    default:
                                        break;
                                }
                            }

                        }

                        public void onFailure(String response) {
                            JLog.e("AuthPoller", "getQrcodeAuthResponse Failure: " + response);
                            // A transport failure reports ERROR with a null result but keeps the
                            // session. The handler can therefore get ERROR on each tick until a
                            // final code arrives or the session expires.
                            session.handler.netDataCallback(SmartBuyManager.ERROR, session.request, null);
                        }
                    });
                }
            }

        }
    }
    public Timer timer;
    public AuthPollTask pollTask;
    /**
     * Created on the first addSession. It is read and changed only under the poller's monitor in
     * addSession, removeSession and the snapshot in run.
     */
    public ArrayList<AuthSession> sessions = null;
    boolean stopped = false;

    public static AuthPoller getInstance() {
        if(instance == null)
            instance = new AuthPoller();
        return instance;
    }

    /**
     * Polling starts only when no timer exists. The first run comes after 1 s and later runs every
     * 5 s, and the daemon timer does not keep the process alive.
     */
    public final synchronized void addSession(AuthSession session) {
        if(sessions == null)
            sessions = new ArrayList<>();
        sessions.add(session);
        if(timer == null) {
            stopped = false;
            timer = new Timer(true);
            pollTask = new AuthPollTask();
            timer.schedule(pollTask, 1000, 5000);
        }
    }

    /**
     * Removing a session that is absent or already removed changes nothing. The timer and task are
     * cancelled only when the list becomes empty.
     */
    public final synchronized void removeSession(AuthSession session) {
        if(sessions == null)
            return;
        sessions.remove(session);
        if(sessions.size() > 0)
            return;
        stopped = true;
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if(pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

}
