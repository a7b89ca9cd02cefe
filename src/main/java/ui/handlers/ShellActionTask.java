/*
 * Carries out one follow-up step for a ShellSession, chosen by the integer given to the
 * constructor. Actions 0 to 2 only touch the UI: a toast, a refresh of the launcher label, or a
 * refresh of the system update fragment. Any other value looks for a keyword in the session's
 * command string, shows a please-wait dialog through DialogTask, and sets session.restartApp where
 * the branch needs it. It then writes one or more shell commands to the session.
 */
package ui.handlers;

import android.content.pm.PackageManager;
import android.widget.Toast;

import app.dialog.DialogTask;
import com.dramerix.lm1.R;
import com.dramerix.lm1.main.ShellSession;
import com.dramerix.lm1.utils.BaseClass;
import com.dramerix.lm1.utils.SystemUtils;

public final class ShellActionTask implements Runnable {
    /**
     * Selects the branch in run; every value other than 0, 1 and 2 takes the shell command path.
     */
    public final int action;
    public final ShellSession owner;

    public ShellActionTask(ShellSession owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                Toast.makeText(owner.context, owner.context.getString(R.string.press_home_for_launcher), Toast.LENGTH_SHORT).show();
                return;
            }
            case 1: {
                owner.fragment.refreshLauncherLabel();
                return;
            }
            case 2: {
                owner.systemUpdateFragment.refreshState();
                return;
            }
            default: {
                // Sends the shell commands for the requested action, then exits the shell
                ShellSession session = owner;
                String cmd;
                // The keyword checks use contains and run in a fixed order, so a command that
                // holds several keywords takes the earliest matching branch.
                if (session.command.contains("ENABLE_LAUNCHER")) {
                    session.restartApp = false;
                    DialogTask.show(session.context, session.getResourceText(R.string.sh_please_wait), session.getResourceText(R.string.sh_disable_custom_launcher));
                    session.writeCommand(SystemUtils.disableLauncherCommand);
                    // Left in cmd so that the single writeCommand after the if chain sends it.
                    cmd = "exit";
                } else if (!session.command.contains("DISABLE_LAUNCHER")) {
                    // restartApp is first reset to false and set to true only when READ_LOGS is
                    // not granted, in which case grantReadLogsCommand is written first. In both
                    // cases securePermissionsCommand is left in cmd.
                    if (session.command.contains("SETUP_LMHK")) {
                        session.restartApp = false;
                        // Without READ_LOGS the app needs a restart
                        if (BaseClass.instance.getApplicationContext().checkCallingOrSelfPermission("android.permission.READ_LOGS") != PackageManager.PERMISSION_GRANTED) {
                            session.restartApp = true;
                            DialogTask.show(session.context, session.getResourceText(R.string.sh_please_wait), session.getResourceText(R.string.sh_setup_lmhk_need_restart));
                            session.writeCommand(SystemUtils.grantReadLogsCommand);
                        } else {
                            DialogTask.show(session.context, session.getResourceText(R.string.sh_please_wait), session.getResourceText(R.string.sh_setup_lmhk));
                        }
                        // In this branch and the next two, the permission command itself is the
                        // last write, and no "exit" is sent from this method.
                        cmd = SystemUtils.securePermissionsCommand;
                    } else if (session.command.contains("GET_SECURE_PERM")) {
                        DialogTask.show(session.context, session.getResourceText(R.string.sh_please_wait), session.getResourceText(R.string.sh_get_secure_permissions));
                        session.restartApp = false;
                        cmd = SystemUtils.securePermissionsCommand;
                    } else if (session.command.contains("GET_CONFIG_PERM")) {
                        DialogTask.show(session.context, session.getResourceText(R.string.sh_please_wait), session.getResourceText(R.string.sh_get_configuration_permissions));
                        session.restartApp = false;
                        cmd = SystemUtils.configPermissionsCommand;
                    } else {
                        // Neither OS update branch touches restartApp, so it keeps whatever value
                        // the session already had.
                        if (session.command.contains("ENABLE_OS_UPDATES")) {
                            DialogTask.show(session.context, session.getResourceText(R.string.please_wait), session.getResourceText(R.string.enabling_os_updates));
                            cmd = SystemUtils.enableOsUpdatesCommand;
                        } else if (session.command.contains("DISABLE_OS_UPDATES")) {
                            DialogTask.show(session.context, session.getResourceText(R.string.please_wait), session.getResourceText(R.string.blocking_os_updates));
                            cmd = SystemUtils.disableOsUpdatesCommand;
                        } else {
                            // A command with none of the keywords returns without showing a dialog
                            // or writing anything.
                            return;
                        }
                        session.writeCommand(cmd);
                        cmd = "exit";
                    }
                } else {
                    // restartApp is true exactly when READ_LOGS is missing. In that case
                    // grantReadLogsCommand comes before the setup and enable commands, giving four
                    // writes including exit; with the permission already held there are three.
                    session.restartApp = BaseClass.instance.getApplicationContext().checkCallingOrSelfPermission("android.permission.READ_LOGS") != PackageManager.PERMISSION_GRANTED;
                    if (session.restartApp) {
                        DialogTask.show(session.context, session.getResourceText(R.string.sh_please_wait), session.getResourceText(R.string.sh_enable_custom_launcher_w_restart));
                        session.writeCommand(SystemUtils.grantReadLogsCommand);
                    } else {
                        DialogTask.show(session.context, session.getResourceText(R.string.sh_please_wait), session.getResourceText(R.string.sh_enable_custom_launcher_wo_restart));
                    }
                    session.writeCommand(SystemUtils.launcherSetupCommand);
                    session.writeCommand(SystemUtils.enableLauncherCommand);
                    cmd = "exit";
                }
                // The single write point for each branch's final command, whether "exit" or a
                // permission command.
                session.writeCommand(cmd);
                return;
            }
        }
    }
}
