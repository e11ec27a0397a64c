// Stand-in for Alibaba's real-person verification SDK: no face scan and no service. The outcome
// is the one that the person taking the check gives (outcome, set by a test or the start example's
// -Daudit); with none given the check is not done. It never passes on its own.
package com.alibaba.security.rp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class RPSDK {

    public static AUDIT outcome = AUDIT.AUDIT_NOT;

    public enum AUDIT {
        AUDIT_PASS(1), AUDIT_FAIL(2), AUDIT_NOT(-1);

        public int audit;

        AUDIT(int audit) {
            this.audit = audit;
        }
    }

    public interface RPCompletedListener {
        void onAuditResult(AUDIT audit, String code);
    }

    public static void start(String token, Context context, RPCompletedListener listener) {
        Log.d("RPSDK", "start " + token);
        AUDIT audit = outcome;
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuditResult(audit, String.valueOf(audit.audit)));
    }
}
