/*
 * Turns Android key events into input for the page in a WebView, either by dispatching rebuilt
 * KeyEvents to the WebView or by running script that calls the page's __keydown and __keyup
 * functions. dispatchKeyEvent picks the path per key: fixed target codes through sendKeyCode,
 * rewind, fast-forward and bracket keys through handleKeyPress, and unhandled events through
 * volume helpers, ctrl-wrapped script or plain forwarding. handleKeyPress and
 * clearKeyPressDataAfter keep per-key state in pressedKeys, so a run of events becomes one down,
 * at most one long-press down and one up.
 */
package lt.fennerel.tv;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import androidx.media3.ui.PlayerView;

import app.log.Logger2;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class KeyEventRouter
{
    /**
     * Threshold on time since a press's first event, checked on each later event. Example: events
     * at 0, 400 and 700 ms fire the long press at 700, since only 700 exceeds 600.
     */
    private static final int LONG_PRESS_AFTER_MS = 600;
    /**
     * Quiet time after the latest event of a tracked key before its release timer ends the press;
     * each new event restarts the wait.
     */
    private static final int LONG_PRESS_END_DELAY = 600;

    /**
     * Only containsKey is used on it: a key missing from the map is not tracked, and
     * handleKeyPress returns false for it.
     */
    private final HashMap keyMap;
    private PlayerControl playerControl;
    private WebView webView;
    private Handler handler;
    /**
     * Raised on each clearKeyPressDataAfter call, and the new value is stored as that press's
     * pressId.
     */
    private int pressCounter = 0;
    /**
     * While true, dispatchKeyEvent consumes every event and sends nothing.
     */
    private boolean inputBlocked = false;
    /**
     * Shared with the release timers' threads, which end a press by removing its state.
     */
    private final ConcurrentHashMap pressedKeys = new ConcurrentHashMap();

    public KeyEventRouter(PlayerControl playerControl, WebView webView, Handler handler, HashMap keyMap)
    {
        this.keyMap = keyMap;
        this.playerControl = playerControl;
        this.webView = webView;
        this.handler = handler;
    }

    /**
     * Player hooks the router needs; getPlayerState returning AppConstants.STATE_PAUSED is read as
     * paused.
     */
    public interface PlayerControl {
        public void prepareInput();
        public int getPlayerState();
    }

    /**
     * Record of one held key, created by the first event of a press and dropped from pressedKeys
     * when the press ends.
     */
    public static class KeyPressState
    {
        public Timer clearTimer = null; // set while a clear timer is pending
        /**
         * Set once at creation; the long-press threshold is measured from it, so later events do
         * not move it.
         */
        public Date firstPressTime = new Date();
        public Date lastPressTime;
        public KeyEvent event;
        public int keyCode;
        /**
         * Set when the long-press down is posted, so each press posts it at most once.
         */
        public boolean longPressFired = false;
        public int pressId = -1;
        /**
         * Starts at 1 for the event that created the state; handleKeyPress raises it before
         * testing it.
         */
        public int pressCount = 1;

        public KeyPressState(int keyCode, KeyEvent event)
        {
            this.event = event;
            this.keyCode = keyCode;
            this.lastPressTime = new Date();
        }
    }

    /**
     * Builds the same down event as sendKeyDown and sends it through forwardKeyEvent, so the page
     * sees a second down for a long press.
     */
    private void sendLongPressDown(int portalKeyCode)
    {
        forwardKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, portalKeyCode));
    }

    private void sendKeyDown(int portalKeyCode)
    {
        forwardKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, portalKeyCode));
    }

    /**
     * The built event carries only action and code, and forwardKeyEvent maps that code through
     * DeviceUtils.mapKeyCode before the script sees it.
     */
    private void sendKeyUp(int portalKeyCode)
    {
        forwardKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, portalKeyCode));
    }

    /**
     * Restarts a press's release timer and posts the long-press down once the press has lasted
     * past LONG_PRESS_AFTER_MS. It does nothing when keyCode has no state, as after a release
     * timer removed it. Each call replaces the previous timer, so the key-up goes out only after
     * LONG_PRESS_END_DELAY passes with no new event.
     */
    public void clearKeyPressDataAfter(int keyCode, int portalKeyCode)
    {
        KeyPressState state = (KeyPressState)pressedKeys.get(keyCode);
        if(state == null)
            return;

        // Held while the old timer is cancelled and the new one installed; the timer task takes
        // the same lock before removing the press.
        synchronized (state)
        {
            if (state.clearTimer != null)
            {
                // A task that is already running waits for this lock and then finds its timer
                // replaced.
                state.clearTimer.cancel();
                state.clearTimer.purge();
            }

            // Example: first event at 0 ms and this call at 650 ms gives 650 > 600, so the
            // long-press down is posted, and longPressFired stops another one on the call at 700
            // ms.
            if((new Date()).getTime() - state.firstPressTime.getTime() > LONG_PRESS_AFTER_MS && !state.longPressFired)
            {
                handler.post(() -> sendLongPressDown(portalKeyCode));
                state.longPressFired = true;
            }

            // A new Timer, and so a new timer thread, for every call, since a cancelled Timer
            // cannot schedule again.
            Timer timer = state.clearTimer = new Timer();
            state.pressId = ++pressCounter;
            try
            {
                // The task keeps the state it was made for, so it can tell whether that press is
                // still the one in pressedKeys.
                final KeyPressState innerState = state;
                timer.schedule(new TimerTask()
                {

                    private void sendKeyUpCode(int portalKeyCode)
                    {
                        forwardKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, portalKeyCode));
                    }

                    @Override
                    public void run()
                    {
                        // Takes the same lock as the scheduling code, so removal and key-up cannot
                        // interleave with a reschedule of this state. A task whose timer was
                        // replaced while it waited does nothing, and the timer's thread ends here.
                        synchronized (innerState)
                        {
                            // Cancelling its own timer after the single run lets that timer's
                            // thread finish.
                            timer.cancel();
                            if (innerState.clearTimer != timer)
                                return;
                            innerState.clearTimer = null;
                            // Only the side that removes the press sends its key-up.
                            if (pressedKeys.remove(keyCode, innerState))
                                handler.post(() -> sendKeyUpCode(portalKeyCode));
                        }
                    }
                }, LONG_PRESS_END_DELAY);
            }
            catch (IllegalArgumentException ex)
            {
                // Timer.schedule throws these for a negative delay, a cancelled timer or a null
                // task; each case is logged and the call returns normally.
                Logger2.wtf("Illegal argument exception while trying to schedule a timer in ClearKeyPressDataAfter:" + ex.getLocalizedMessage());
                ex.printStackTrace();
            }
            catch(IllegalStateException ex)
            {
                Logger2.wtf("Illegal state exception while trying to schedule a timer in ClearKeyPressDataAfter:" + ex.getLocalizedMessage());
                ex.printStackTrace();
            }
            catch(NullPointerException ex)
            {
                Logger2.wtf("Null pointer exception while trying to schedule a timer in ClearKeyPressDataAfter:" + ex.getLocalizedMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns true for every event of a key in keyMap, whether or not anything was sent, and false
     * for other keys so dispatchKeyEvent forwards them itself. Example: down, repeats, then up
     * give one posted down for portalKeyCode, perhaps one long-press down, and one posted up.
     */
    public boolean handleKeyPress(KeyEvent event, int portalKeyCode)
    {
        if(this.keyMap.containsKey(event.getKeyCode()))
        {
            // The first event for a key starts tracking and sends portalKeyCode down; later events
            // either end the press or extend it.
            if(!pressedKeys.containsKey(event.getKeyCode()))
            {
                // A key-up for a press that the release timer already ended sends nothing more.
                if(event.getAction() == KeyEvent.ACTION_UP)
                    return true;
                // The state is stored before clearKeyPressDataAfter runs, because that method
                // looks it up and returns early when it is missing.
                KeyPressState state = new KeyPressState(event.getKeyCode(), event);
                pressedKeys.put(event.getKeyCode(), state);
                clearKeyPressDataAfter(event.getKeyCode(), portalKeyCode);

                // Posted rather than sent directly, so the down runs on the Handler's thread in
                // posting order.
                handler.post(() -> sendKeyDown(portalKeyCode));
                return true;
            }
            else
            {
                // Null if the release timer removed the press between the containsKey check and
                // this lookup; the event is then consumed with no effect.
                KeyPressState state = (KeyPressState)pressedKeys.get(event.getKeyCode());
                if(state != null)
                {
                    state.pressCount++;
                    // pressCount is at least 2 for every event after the first, so the action
                    // alone decides: any key-up ends the press.
                    if(state.pressCount >= 2 && event.getAction() == KeyEvent.ACTION_UP)
                    {
                        // Stops a pending release so the timer cannot also send a key-up for this
                        // press.
                        if(state.clearTimer != null)
                        {
                            state.clearTimer.cancel();
                            state.clearTimer.purge();
                        }
                        // A release timer that already ran has removed the press and sent the
                        // key-up.
                        if(pressedKeys.remove(event.getKeyCode(), state))
                            handler.post(() -> sendKeyUp(portalKeyCode));
                    }
                    else
                    {
                        // Downs and repeats extend the press: the release timer restarts and the
                        // long-press check runs again.
                        state.lastPressTime = new Date();
                        clearKeyPressDataAfter(event.getKeyCode(), portalKeyCode);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Entry point for each key event; the result tells the caller whether it was consumed. Events
     * the first chain leaves unhandled reach the second chain, which always returns true: key-ups
     * of keys whose branch needs ACTION_DOWN, and events whose WebView dispatch returned false.
     * Example: a KEYCODE_SEARCH key-up skips the search branch and is forwarded as a script
     * key-up.
     */
    public boolean dispatchKeyEvent(Context context, KeyEvent event, PlayerView playerView)
    {
        if (inputBlocked)
            return true;

        boolean handled = false;

        // Used only for the isActive value in the log line below.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Runs for every event that is not blocked, before any branch decides whether to send.
        this.playerControl.prepareInput();
        Logger2.debug("dispatchKeyEvent: [%s] %s %s, longPress: %s, active: %s, webViewFocused: %s, playerViewFocused: %s", event.getKeyCode(),
                KeyEvent.keyCodeToString(event.getKeyCode()), DeviceUtils.keyActionName(event), event.isLongPress(), imm.isActive(), webView.hasFocus(), playerView.hasFocus());

        // player state 5 is treated as paused below

        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) // menu key pressed, bring the web view forward
        {
            // Both branches send target code 116; when the WebView lacks focus it is first shown
            // and focused, taking focus from the player view.
            if (webView.hasFocus()) {
                handled = sendKeyCode(event, 116);
            } else {
                webView.setVisibility(View.VISIBLE);
                webView.requestFocus();
                playerView.clearFocus();
                handled = sendKeyCode(event, 116);
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_DOWN) {
            handled = sendKeyCode(event, 34);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_INFO) {
            // Info and KEYCODE_UNKNOWN share target 37, as yellow, captions and audio track share
            // 31, and red-free green and last channel share 52.
            handled = sendKeyCode(event, 37);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            Logger2.warn("Unknown button with event " + event.toString() + " and key code " +  event.getKeyCode());
            handled = sendKeyCode(event, 37);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back sends KEYCODE_DEL on both down and up, while escape sends it on down only.
            handled = sendKeyCode(event, KeyEvent.KEYCODE_DEL);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            handled = sendKeyCode(event, KeyEvent.KEYCODE_CHANNEL_UP);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            handled = sendKeyCode(event, KeyEvent.KEYCODE_CHANNEL_DOWN);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ) {
            handled = sendKeyCode(event, 40);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {
            // Play sends code 40 only when the player reports STATE_PAUSED; pause and stop send it
            // only when it does not. In the other state the event is consumed with nothing sent.
            if (playerControl.getPlayerState() == AppConstants.STATE_PAUSED) {
                handled = sendKeyCode(event, 40);
            }
            else {
                Logger2.debug("ignoring KEYCODE_MEDIA_PLAY, already playing");
                handled = true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (playerControl.getPlayerState() != AppConstants.STATE_PAUSED) {
                handled = sendKeyCode(event, 40);
            }
            else {
                Logger2.debug("ignoring KEYCODE_MEDIA_PAUSE, already paused");
                handled = true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            handled = sendKeyCode(event, KeyEvent.KEYCODE_DPAD_LEFT);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            handled = sendKeyCode(event, KeyEvent.KEYCODE_DPAD_RIGHT);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            handled = sendKeyCode(event, KeyEvent.KEYCODE_DPAD_DOWN);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            handled = sendKeyCode(event, KeyEvent.KEYCODE_DPAD_UP);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            handled = sendKeyCode(event, KeyEvent.KEYCODE_DPAD_CENTER);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND) {
            // These go through press tracking with bracket target codes; if the key is not in
            // keyMap, handleKeyPress returns false and the second chain forwards the original
            // event.
            handled = handleKeyPress(event, KeyEvent.KEYCODE_LEFT_BRACKET);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            handled = handleKeyPress(event, KeyEvent.KEYCODE_RIGHT_BRACKET);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_LEFT_BRACKET) {
            handled = handleKeyPress(event, KeyEvent.KEYCODE_LEFT_BRACKET);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_RIGHT_BRACKET) {
            handled = handleKeyPress(event, KeyEvent.KEYCODE_RIGHT_BRACKET);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_RED && event.getAction() == KeyEvent.ACTION_DOWN) {
            handled = sendKeyCode(event, 54);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_GREEN && event.getAction() == KeyEvent.ACTION_DOWN) {
            handled = sendKeyCode(event, 52);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_YELLOW && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            handled = sendKeyCode(event, 31);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_BLUE && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            handled = sendKeyCode(event, 50);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_CAPTIONS && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            handled = sendKeyCode(event, 31);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_LAST_CHANNEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            handled = sendKeyCode(event, 52);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            handled = sendKeyCode(event, KeyEvent.KEYCODE_DEL);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_TV_TELETEXT && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // The device check picks target 38 or 44 for teletext.
            if(DeviceUtils.isDv8919())
                handled = sendKeyCode(event, 38);
            else
                handled = sendKeyCode(event, 44);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            handled = sendKeyCode(event, 31);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            handled = sendKeyCode(event, KeyEvent.KEYCODE_MEDIA_NEXT);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            handled = sendKeyCode(event, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BOOKMARK) {
            handled = sendKeyCode(event, 46);
        }

        if (!handled) {
            // Reached when the menu branch above sent code 116 but WebView.dispatchKeyEvent
            // returned false; the original event is then forwarded as script.
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) // menu key pressed, bring the web view forward
            {
                if (webView.hasFocus()) {
                    forwardKeyEvent(event);
                    return true;
                } else {
                    webView.setVisibility(View.VISIBLE);
                    webView.requestFocus();
                    playerView.clearFocus();
                    forwardKeyEvent(event);
                    return true;
                }
            } else if ((event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_SUBTRACT || event.getKeyCode() == KeyEvent.KEYCODE_MINUS) && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Volume and mute act on the music stream on key-down; their key-ups fall to the
                // last branch and go out as script.
                DeviceUtils.lowerVolume(context, AudioManager.STREAM_MUSIC);
                return true;
            } else if ((event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ADD || event.getKeyCode() == KeyEvent.KEYCODE_PLUS) && event.getAction() == KeyEvent.ACTION_DOWN) {
                DeviceUtils.increaseVolume(context, AudioManager.STREAM_MUSIC);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MOVE_END && event.getAction() == KeyEvent.ACTION_DOWN) {
                DeviceUtils.muteAudio(context, AudioManager.STREAM_MUSIC);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_D || event.getKeyCode() == KeyEvent.KEYCODE_DVR) {
                // These keys go out as script, with a left-ctrl down dispatched before a key-down
                // and a left-ctrl up after a key-up.
                sendKeyWithCtrl(event, true);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_R || event.getKeyCode() == KeyEvent.KEYCODE_TV_RADIO_SERVICE) {
                sendKeyWithCtrl(event, true);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_U || event.getKeyCode() == KeyEvent.KEYCODE_MUSIC)
            {
                sendKeyWithCtrl(event, true);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_G) {
                sendKeyWithCtrl(event, true);
                return true;
            } else {
                // Any other event is forwarded with its own code, mapped by
                // DeviceUtils.mapKeyCode.
                forwardKeyEvent(event);
                return true;
            }

        }
        return handled;
    }

    /**
     * Passing -1 keeps the event's own action, so only the key code changes.
     */
    public boolean sendKeyCode(KeyEvent event, int keyCode)
    {
        return sendEventToPortal(event, keyCode, -1);
    }

    /**
     * Copies the event's times, device, scan code, meta state, flags and source onto keyCode and,
     * unless action is -1, a new action, then returns the WebView's dispatch result. Repeat count
     * is always 0, so every copy reaches the WebView as a first press.
     */
    public boolean sendEventToPortal(KeyEvent event, int keyCode, int action)
    {
        long downTime = event.getDownTime();
        long eventTime = event.getEventTime();
        int deviceId = event.getDeviceId();
        int scanCode = event.getScanCode();
        int repeatCount = 0; // don't use event.getRepeatCount();
        int metaState = event.getMetaState();
        int eventFlags = event.getFlags();

        // use the action if its passed.
        if(action == -1)
            action = event.getAction();

        Logger2.debug("sendEventToPortal downTime:" + downTime +
                " eventTime:" + eventTime +
                " deviceId:" + deviceId +
                " scanCode:" + scanCode +
                " metaState:" + metaState +
                " eventFlags:" + eventFlags +
                " action:" + action +
                " event.getSource():" + event.getSource() +
                " keycode:" + keyCode);

        KeyEvent sendEvent = new KeyEvent(downTime, eventTime,
                action, keyCode, repeatCount,
                metaState, deviceId, scanCode,
                eventFlags, event.getSource());

        return webView.dispatchKeyEvent(sendEvent);
    }

    public void forwardKeyEvent(KeyEvent event)
    {
        evaluateKeyScript(event, event.getKeyCode(), false);
    }

    /**
     * With isCtrlPressed, a left-ctrl event with the same action is dispatched through sendKeyCode
     * before a down script and after an up script, so the key falls inside the ctrl press. For an
     * action that is neither up nor down, the script only builds the object and calls neither
     * handler.
     */
    public void evaluateKeyScript(KeyEvent event, int androidKeyCode, boolean isCtrlPressed)
    {
        // The script code comes from this mapping, so a portal code passed in through a built
        // event is mapped again too.
        int newKey = DeviceUtils.mapKeyCode(androidKeyCode);

        Logger2.debug("sending key event %s with new code %s and ctrl key %s", event.getKeyCode(), newKey, isCtrlPressed);

        // builds a synthetic key event and hands it to the portal's key handlers
        String script = "var androidKeyEvent = new KeyEvent(); ";
        script += " androidKeyEvent.keyCode = " + newKey + "; ";
        script += " androidKeyEvent.extendedKeyCode = " + newKey + "; ";

        if (event.getAction() == KeyEvent.ACTION_UP)
        {
            script += " androidKeyEvent.keyup = true; ";
            script += " androidKeyEvent.keydown = false; ";
            script += " __keyup(androidKeyEvent); ";
        }
        else if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            script += " androidKeyEvent.keyup = false; ";
            script += " androidKeyEvent.keydown = true; ";
            script += " __keydown(androidKeyEvent); ";
        }

        if(isCtrlPressed && event.getAction() == KeyEvent.ACTION_DOWN)
            sendKeyCode(new KeyEvent(event.getAction(), KeyEvent.KEYCODE_CTRL_LEFT), KeyEvent.KEYCODE_CTRL_LEFT);

        webView.evaluateJavascript(script, null);

        if(isCtrlPressed && event.getAction() == KeyEvent.ACTION_UP)
            sendKeyCode(new KeyEvent(event.getAction(), KeyEvent.KEYCODE_CTRL_LEFT), KeyEvent.KEYCODE_CTRL_LEFT);
    }

    /**
     * withCtrl is passed straight through; with false this behaves like forwardKeyEvent.
     */
    public void sendKeyWithCtrl(KeyEvent event, boolean withCtrl)
    {
        evaluateKeyScript(event, event.getKeyCode(), withCtrl);
    }

    /**
     * Applies from the next dispatchKeyEvent call; presses already tracked still end through their
     * release timers.
     */
    public void setInputBlocked(boolean isBlocked)
    {
        this.inputBlocked = isBlocked;
    }
}
