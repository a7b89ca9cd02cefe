// Stand-in for AppCompat's AlertDialog and its Builder, over the framework AlertDialog.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {
    // Takes the builder's parameters as they stand when it is created
    AlertDialog(Context context, int theme, Params params) {
        super(context, theme);
        if (params.j != null) setView(params.j);
        setCancelable(params.f);
        setOnKeyListener(params.g);
    }

    // AlertController parameters
    public static final class Params {
        public final Context context;
        // Custom content view
        public View j;
        // Cancelable
        public boolean f = true;
        // Key listener
        public DialogInterface.OnKeyListener g;

        Params(Context context) {
            this.context = context;
        }
    }

    public static class Builder {
        public final Params a;
        final int theme;

        public Builder(Context context, int theme) {
            this.a = new Params(context);
            this.theme = theme;
        }

        // create
        public AlertDialog a() {
            return new AlertDialog(a.context, theme, a);
        }
    }
}
