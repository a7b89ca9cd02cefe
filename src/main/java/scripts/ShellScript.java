package scripts;

/**
 * One saved ADB shell script: a row of the shell_data table.
 */
public final class ShellScript {
    public int id;
    public String label;
    public String command;
    public boolean execOnBoot;

    public ShellScript(int id, String label, String command, boolean execOnBoot) {
        this.id = id;
        this.label = label;
        this.command = command;
        this.execOnBoot = execOnBoot;
    }
}
