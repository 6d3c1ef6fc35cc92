/*
 * Shared by the sign-in stand-ins (LINE Login, VK ID, Twitter Kit, Play Games; none is served
 * here): what their sign-in screen answers. It opens no app: the answer comes as the screen's
 * activity result would, routed through onActivityResult on the main looper: cancelled, unless a
 * test has set the account that signs in next (setNextAccount).
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class SignInScreen {
    private final int requestCode;
    private final String tokenPrefix;
    private String[] nextAccount;
    private String signedIn;
    private Answer pending;

    public SignInScreen(int requestCode, String tokenPrefix) {
        this.requestCode = requestCode;
        this.tokenPrefix = tokenPrefix;
    }

    public void open(Answer answer) {
        String[] account = start(answer);
        final Intent data = new Intent();
        if (account != null) {
            data.putExtra("id", account[0]);
            data.putExtra("name", account[1]);
        }
        final int resultCode = account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        new Handler(Looper.getMainLooper()).post(() -> onActivityResult(requestCode, resultCode, data));
    }

    /** Gives the sign-in screen's result to the waiting answer; false for another request code. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Answer answer = takePending(requestCode);
        if (answer == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            String id = data.getStringExtra("id");
            // The token is the prefix plus the id, so "vk-token-" and "42" give "vk-token-42";
            // real providers issue their own tokens.
            answer.signedIn(id, data.getStringExtra("name"), tokenPrefix + id);
        } else {
            answer.cancelled();
        }
        return true;
    }

    public synchronized void signOut() {
        signedIn = null;
    }

    private synchronized String[] start(Answer answer) {
        pending = answer;
        String[] account = nextAccount;
        nextAccount = null;
        if (account != null) {
            signedIn = account[0];
        }
        return account;
    }

    private synchronized Answer takePending(int requestCode) {
        Answer answer = requestCode == this.requestCode ? pending : null;
        if (answer != null) {
            pending = null;
        }
        return answer;
    }

    /** Test hook: the account (id, name) that the next sign-in gives (without it, cancelled). Used once. */
    public synchronized void setNextAccount(String id, String name) {
        nextAccount = new String[]{id, name};
    }

    /** Test hook: the id of the account signed in, null after signing out. */
    public synchronized String signedInAccount() {
        return signedIn;
    }

    public interface Answer {
        void signedIn(String id, String name, String token);

        void cancelled();
    }
}
