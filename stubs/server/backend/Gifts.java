// Stand-in for the SDK back end's Facebook gift events (/v1/auth/fbActInit and fb*Event): the
// invite, like and share activities, each account's progress and what it has claimed, and the page a
// share activity shares (/fb/share/page). Every answer's "data" is the account's activity list, the
// array FacebookBinder broadcasts.
package backend;

import static backend.Backend.BAD_INPUT;
import static backend.Backend.BASE;
import static backend.Backend.NOT_DONE;
import static backend.Backend.NOT_FOUND;
import static backend.Backend.TAKEN;
import static backend.Backend.escape;
import static backend.Backend.fail;
import static backend.Backend.map;
import static backend.Backend.ok;

import backend.Backend.Answer;
import backend.Backend.Call;
import backend.Backend.Route;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class Gifts {
    static final String INVITE = "1";
    static final String LIKE = "2";
    static final String SHARE = "3";
    /** actId, actType, goal, title, description. */
    static final String[][] ACTIVITIES = {
            {"101", INVITE, "1", "Invite 1 friend", "Invite a friend to the game on Facebook."},
            {"102", INVITE, "5", "Invite 5 friends", "Invite five friends to the game on Facebook."},
            {"103", INVITE, "10", "Invite 10 friends", "Invite ten friends to the game on Facebook."},
            {"201", LIKE, "1", "Like our page", "Like the game's Facebook page."},
            {"301", SHARE, "1", "Share the game", "Share the game on Facebook."},
    };

    static final class Progress {
        int invited;
        boolean liked;
        boolean shared;
        final Set<String> claimed = ConcurrentHashMap.newKeySet();
    }

    final Backend backend;
    final Map<String, Progress> progress = new ConcurrentHashMap<>();

    Gifts(Backend backend) {
        this.backend = backend;
    }

    void routes(Map<String, Route> routes) {
        routes.put("POST /v1/auth/fbActInit", backend.accounts.authed((call, account) -> ok(list(of(account)))));
        routes.put("POST /v1/auth/fbInviteEvent", backend.accounts.authed(this::invite));
        routes.put("POST /v1/auth/fbLikeEvent", backend.accounts.authed(this::like));
        routes.put("POST /v1/auth/fbShareEvent", backend.accounts.authed(this::share));
        routes.put("POST /v1/auth/fbUserClaimEvent", backend.accounts.authed(this::claim));
        routes.put("GET /fb/share/page", this::sharePage);
    }

    void clear() {
        progress.clear();
    }

    Progress of(Accounts.Account account) {
        return progress.computeIfAbsent(account.uid, uid -> new Progress());
    }

    /** The number of friends invited so far, as the client counts them. */
    Answer invite(Call call, Accounts.Account account) {
        int total;
        try {
            total = Integer.parseInt(String.valueOf(call.get("totalUser")).trim());
        } catch (NumberFormatException e) {
            return fail(BAD_INPUT, "totalUser is not a number.");
        }
        Progress progress = of(account);
        progress.invited = Math.max(progress.invited, total);
        return ok(list(progress));
    }

    Answer like(Call call, Accounts.Account account) {
        if (!call.has("fburl")) {
            return fail(BAD_INPUT, "fburl is required.");
        }
        Progress progress = of(account);
        progress.liked = true;
        return ok(list(progress));
    }

    /** shareStatus "1" is a finished share; anything else leaves the share activity open. */
    Answer share(Call call, Accounts.Account account) {
        Progress progress = of(account);
        if ("1".equals(call.get("shareStatus"))) {
            progress.shared = true;
        }
        return ok(list(progress));
    }

    /** claimStatus "1" claims the activity's gift, once, when the activity is completed. */
    Answer claim(Call call, Accounts.Account account) {
        Progress progress = of(account);
        for (String[] activity : ACTIVITIES) {
            if (activity[0].equals(call.get("actId"))) {
                if (!"1".equals(call.get("claimStatus"))) {
                    return fail(BAD_INPUT, "claimStatus must be 1.");
                }
                int status = status(progress, activity);
                if (status == 2) {
                    return fail(TAKEN, "This gift has already been claimed.");
                }
                if (status == 0) {
                    return fail(NOT_DONE, "This activity is not completed yet.");
                }
                progress.claimed.add(activity[0]);
                return ok(list(progress));
            }
        }
        return fail(NOT_FOUND, "No such activity.");
    }

    /** The page a share activity shares (the gift page shows it and shares its picture). */
    Answer sharePage(Call call) {
        for (String[] activity : ACTIVITIES) {
            if (SHARE.equals(activity[1]) && activity[0].equals(call.get("actId"))) {
                return Answer.html(activity[3], "<p>" + escape(activity[4]) + "</p>");
            }
        }
        return new Answer(404, "text/html; charset=utf-8", "<p>No such share.</p>");
    }

    /**
     * Each activity: actId, actType, title, description, currentNum, totalNum, status, and fburl,
     * the page a share activity shares ("" for the others).
     */
    List<Map<String, Object>> list(Progress progress) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] activity : ACTIVITIES) {
            list.add(map("actId", activity[0], "actType", activity[1], "title", activity[3], "description", activity[4],
                    "currentNum", String.valueOf(current(progress, activity)), "totalNum", activity[2],
                    "status", status(progress, activity),
                    "fburl", SHARE.equals(activity[1]) ? BASE + "/fb/share/page?actId=" + activity[0] : ""));
        }
        return list;
    }

    static int current(Progress progress, String[] activity) {
        int goal = Integer.parseInt(activity[2]);
        if (INVITE.equals(activity[1])) {
            return Math.min(progress.invited, goal);
        }
        return (LIKE.equals(activity[1]) ? progress.liked : progress.shared) ? 1 : 0;
    }

    /** 0 in progress, 1 completed and claimable, 2 claimed. */
    static int status(Progress progress, String[] activity) {
        if (progress.claimed.contains(activity[0])) {
            return 2;
        }
        return current(progress, activity) >= Integer.parseInt(activity[2]) ? 1 : 0;
    }
}
