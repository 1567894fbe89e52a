// Stand-in for Crosswalk (the web runtime, which no registry here serves): the runtime counts as
// ready when the activity first resumes.
package org.xwalk.core;

import android.app.Activity;

public abstract class XWalkActivity extends Activity {
    private boolean xwalkReady;

    protected abstract void onXWalkReady();

    @Override
    protected void onResume() {
        super.onResume();
        if (!xwalkReady) {
            xwalkReady = true;
            onXWalkReady();
        }
    }
}
