// Stand-in for the shrunk library's API 28 notification helpers.
package a0;

import android.app.Notification;
import android.app.Person;

public final class a_2 {
    // No semantic action
    public static void i(Notification.Action.Builder builder) {
        builder.setSemanticAction(0);
    }

    public static void j(Notification.Builder builder, Person person) {
        builder.addPerson(person);
    }
}
