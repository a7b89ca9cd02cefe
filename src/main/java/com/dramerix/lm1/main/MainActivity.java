/*
 * Builds a settings menu out of nested androidx.leanback.app.a_2 subclasses. MainActivity places
 * LauncherOptionsFragment as the root on a fresh start. Its items open the other screens here
 * (custom launcher, hooks, display and sound, keyboard, screensaver, language, PIN lock, system
 * updates) or start system settings activities. The screens read and write Settings.System, Secure
 * and Global values and the shared preferences in BaseClass.AppPreferencesHolder, then rebuild
 * their items and the guidance views. Retainer is a short-lived activity that applies a locale,
 * runs a ShellSession or opens the script list. Observer reacts to boot and package broadcasts and
 * hands boot scripts to ShellSession through its static initialCommand field.
 */
package com.dramerix.lm1.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.q_2;
import androidx.fragment.app.y_2;

import com.chaos.view.PinView;
import com.dramerix.lm1.R;
import com.dramerix.lm1.launcher.LMUHandler;
import com.dramerix.lm1.utils.AppEntry;
import com.dramerix.lm1.utils.BaseClass;
import com.dramerix.lm1.utils.SystemUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import choices.ChoiceItem;
import ui.handlers.DialogDismissListener;
import ui.handlers.ShellOptionClickListener;
import ui.handlers.PinChangeListener;
import ui.handlers.PinDialogKeyListener;
import ui.handlers.PinEntryKeyListener;
import ui.handlers.ShellScriptClickListener;
import ui.handlers.ShellScriptLongClickListener;
import ui.handlers.ShellScriptSaveListener;
import scripts.FRScriptDbHelper;
import scripts.ShellScript;
import scripts.ShellScriptAdapter;

/**
 * Its own lifecycle work is limited to onCreate and onBackPressed. The nested static classes are
 * separate screens, one activity, one receiver and helpers that start or open each other by class.
 */
public class MainActivity extends q_2
{
    /**
     * Explicit-component intents shared by every LauncherOptionsFragment instance. They are static
     * and mutable, so startIntentSafely adds its launch flags to these same objects each time one
     * is opened.
     */
    public static Intent networkSettingsIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.amazon.tv.settings.v2",  "com.amazon.tv.settings.v2.tv.network.NetworkActivity"));
    public static Intent appStoreIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.amazon.venezia",  "com.amazon.venezia.ade.ADEHomeActivity"));
    public static Intent mirroringIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.amazon.cast.sink",  "com.amazon.cast.sink.DisplayMirroringSinkActivity"));
    public static Intent myFireTvIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.amazon.tv.settings.v2",  "com.amazon.tv.settings.v2.tv.device.DeviceActivity"));
    /**
     * These action-based intents resolve through the system rather than a fixed component.
     * LauncherOptionsFragment checks isIntentResolvable before adding the matching items.
     */
    public static Intent allAppsSettingsIntent = new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
    public static Intent appsSettingsIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
    public static Intent developerSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
    public static Intent deviceControlIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.amazon.tv.devicecontrolsettings", "com.amazon.tv.devicecontrolsettings.screens.main_menu.OzOobeSettingsActivity"));
    public static Intent remotesIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.amazon.tv.settings.v2",  "com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.ControllersAndBluetoothActivity"));
    /**
     * Both maps are unmodifiable and keep insertion order, and DisplaySoundFragment depends on
     * that order. Child ids are 100 plus the position for resolutions and 200 plus the position
     * for audio formats, and i0 maps an id back through the same order.
     */
    public static final Map<Integer, String> resolutionLabels;
    public static final Map<Integer, String> audioFormatLabels;


    static // Resolution and audio format labels, keyed by the values stored in the Amazon settings
    {
        // Resource labels are resolved once, when the class initialises, so they keep the language
        // that was active at that moment for as long as the class stays loaded.
        Map<Integer, String> map = new LinkedHashMap<>();
        // Key -1 is inserted first, so it becomes the first resolution choice with id 100.
        // currentResolution also returns -1 when the setting is absent, so an unset value selects
        // this entry.
        map.put(-1, BaseClass.AppResources.getStringById(R.string.str_auto));
        map.put(97, "2160p 60Hz");
        map.put(96, "2160p 50Hz");
        map.put(16, "1080p 60Hz");
        map.put(31, "1080p 50Hz");
        map.put(4, "720p 60Hz");
        map.put(19, "720p 50Hz");

        resolutionLabels = Collections.unmodifiableMap(map);

        Map<Integer, String> as = new LinkedHashMap<>();
        // Key 3 is inserted first, so it gets child id 200. It is also the value
        // currentAudioFormat falls back to when the setting is missing.
        as.put(3, BaseClass.AppResources.getStringById(R.string.str_best_available));
        as.put(0, BaseClass.AppResources.getStringById(R.string.str_pcm));
        as.put(1, BaseClass.AppResources.getStringById(R.string.str_dolby_digital_plus));
        as.put(4, BaseClass.AppResources.getStringById(R.string.str_dolby_digital));
        audioFormatLabels = Collections.unmodifiableMap(as);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The root screen is added only on a fresh start. When savedInstanceState is non-null the
        // restored state is left as it is, so a second root is not placed on top.
        if (savedInstanceState == null)
        {
            // The root is a LauncherOptionsFragment built with this activity as its context.
            androidx.leanback.app.a_2 frag = new LauncherOptionsFragment(this);
            getWindow().getDecorView();

            // The tag lookup on fm prevents a second root under the same tag. Only when nothing is
            // found is a transaction built that places frag into android.R.id.content.
            y_2 fm = i.a.e;
            if (fm.D("leanBackGuidedStepSupportFragment") != null)
            {
                Log.w("GuidedStepF", "Fragment is already exists, likely calling addAsRoot() when savedInstanceState"
                        + " is not null in Activity.onCreate().");
            }
            else
            {
                androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(fm);
                frag.l0(2);
                ft.e(android.R.id.content, frag, "leanBackGuidedStepSupportFragment", 2);
                ft.d(false);
            }
            // The fullscreen flag is set only on the fresh-start path; a recreated activity does
            // not set it here.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Short-lived activity with no layout. It picks one task from its intent extras, starts the
     * follow-up activity or ShellSession, and ends with finish() on every path through onCreate.
     */
    public static class Retainer extends e.d implements Serializable
    {
        @Override
        @SuppressLint("DiscouragedPrivateApi")
        public final void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // The locale extra is checked before exec_shell, so an intent carrying both applies
            // the locale and ignores the shell request.
            if (getIntent().hasExtra("locale"))
            {
                Locale locale = (Locale) getIntent().getSerializableExtra("locale");
                // An extra that holds null skips the whole block, so nothing is restarted, though
                // the activity still finishes below.
                if (locale != null)
                {
                    try
                    {
                        // The configuration change goes through reflection on
                        // ActivityManagerNative: getDefault, then getConfiguration, then setLocale
                        // with userSetLocale forced to true, then updateConfiguration on the same
                        // object. Any reflective failure lands in the catch, which only prints the
                        // stack trace.
                        Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
                        Object am = activityManagerNativeClass.getMethod("getDefault").invoke(activityManagerNativeClass);
                        Objects.requireNonNull(am);
                        Configuration configuration = (Configuration) am.getClass().getMethod("getConfiguration").invoke(am);
                        if (configuration != null)
                        {
                            configuration.setLocale(locale);
                            configuration.getClass().getDeclaredField("userSetLocale").setBoolean(configuration, true);
                            am.getClass().getMethod("updateConfiguration", Configuration.class).invoke(am, configuration);
                        }
                        // The tag is saved only when the reflective calls did not throw, because
                        // it sits after them in the try block. A locale built from en and IN is
                        // stored as en-IN.
                        BaseClass.AppPreferencesHolder.getInstance().putString("language", locale.toLanguageTag());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        // The finally block restarts MainActivity even when the configuration
                        // change failed, so a locale choice always leads back to the menu.
                        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
                    }
                }
            }

            else if (getIntent().hasExtra("exec_shell"))
            {
                // Observer sets ShellSession.initialCommand before it starts this activity with
                // exec_shell, so the joined boot script is already in that static field when the
                // session is created.
                new ShellSession(this);
            }

            else startActivity(new Intent(this, AdbShellScriptsFragment.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // Reached on every path, including the case where the locale extra existed but held
            // null.
            finish();
        }
    }


    /**
     * Receiver for boot and package broadcasts. The two checks are separate if statements, so each
     * intent is tested against both groups.
     */
    public static class Observer extends BroadcastReceiver
    {

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(intent.getAction()) || Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            {
                // The locale is reapplied only while SystemUtils.initialized is false, so a
                // process that already ran that setup does not repeat it.
                if (!SystemUtils.initialized) SystemUtils.applyLocaleSetting();
                if (BaseClass.AppPreferencesHolder.getInstance().logcatHomeHook) SystemUtils.launchIntent(null);

                // Only scripts with execOnBoot set are joined, each followed by a newline: flagged
                // scripts a and b give a\nb\n. An empty table, or a table with no flagged script,
                // leaves the builder empty and starts nothing.
                FRScriptDbHelper scriptDbHelper = new FRScriptDbHelper(context);
                StringBuilder scriptBuilder = new StringBuilder();

                // run the enabled boot scripts
                ArrayList<ShellScript> scripts = scriptDbHelper.getScripts();
                if (!(scripts.size() == 0))
                {
                    for (ShellScript script : scripts) if (script.execOnBoot) scriptBuilder.append(script.command).append("\n");
                    if (!TextUtils.isEmpty(scriptBuilder.toString()))
                    {
                        // The script text travels through a static field rather than the intent.
                        // The exec_shell extra carries an empty value because Retainer only tests
                        // for its presence.
                        ShellSession.initialCommand = scriptBuilder.toString();
                        context.startActivity(new Intent(context, Retainer.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("exec_shell", ""));

                    }
                }
            }


            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED))
            {
                // The toast appears only when SystemUtils.getHomePackageName returns android,
                // compared without case. Which message is shown depends on whether the LMUHandler
                // component is explicitly enabled.
                if (SystemUtils.getHomePackageName().equalsIgnoreCase("android"))
                {
                    PackageManager pm = BaseClass.AppResources.packageManager();
                    int enabled = pm.getComponentEnabledSetting(new ComponentName(BaseClass.instance.getApplicationContext(), LMUHandler.class));
                    String message = BaseClass.AppResources.getStringById(enabled == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ? R.string.toast_lm_handler_cleared : R.string.toast_custom_launcher_cleared);
                    // Failures while showing the toast from the receiver are logged with the
                    // exception message rather than thrown out of onReceive.
                    try { Toast.makeText(BaseClass.instance.getApplicationContext(), Objects.toString(message), Toast.LENGTH_LONG).show(); }
                    catch (Exception ex) {Log.w("LM_WOLF", ex.getMessage()); }
                }
            }
        }
    }

    @Override
    public final void onBackPressed()
    {
        // The back stack list read from i.a.e.d_3 may be null. Null and empty both fall through to
        // the default back handling.
        ArrayList<androidx.fragment.app.a_2> backStack = i.a.e.d_3;
        if ((backStack != null ? backStack.size() : 0) == 0) super.onBackPressed();
        else
        {
            // pop the top back stack entry
            y_2 fm = i.a.e;
            fm.w(fm.new m_2(-1, 0), false);
        }
    }

    /**
     * Screen that switches the LMUHandler component on and off and stores the chosen launcher
     * package. The choice is kept in AppPreferencesHolder.chosenLauncher and under
     * LM_CHOSEN_LAUNCHER. The item list is rebuilt from SystemUtils.getLauncherActivities in a0
     * and kept in launcherList so that i0 can map ids back to packages.
     */
    public static final class CustomLauncherFragment extends androidx.leanback.app.a_2
    {
        /**
         * Captured when the guidance view is created in d0; d and e0 write to them without null
         * checks.
         */
        public TextView infoText;
        public TextView descText;
        public ImageView iconView;
        public ArrayList<AppEntry> launcherList;

        /**
         * The context argument is not stored; the methods reach resources through N(), O() and p()
         * instead.
         */
        public CustomLauncherFragment(Context context) { }

        @Override
        public final void a0(ArrayList actions)
        {
            String header = N().getApplicationContext().getString(R.string.lm_custom_launcher_handler);
            // The flag expression evaluates to 88. 0x70 is 112; clearing bit 8 leaves 112; setting
            // it gives 120; clearing 0x20 gives 88. Regular items in this file use 112, and
            // LauncherHookFragment writes 88 directly for its headers.
            int option = (0x70 & ~8 | 8) & ~0x20 | 0; // header row flags

            androidx.leanback.widget.k_2 actionHeader = new androidx.leanback.widget.k_2();
            actionHeader.a = 0L;
            actionHeader.c = header;
            actionHeader.f = null;
            actionHeader.d = null;
            actionHeader.g = null;
            actionHeader.b = null;
            actionHeader.h = 0;
            actionHeader.i = 524289;
            actionHeader.j = 524289;
            actionHeader.k = 1;
            actionHeader.l = 1;
            actionHeader.e = option;
            actionHeader.m = 0;
            actionHeader.n = null;
            actions.add(actionHeader);

            String hookStatus = describeStatus(isCustomLauncherActive());

            String subTitle = s(R.string.enable_disable_custom_launcher_handler);
            // The status item has id 0, the id e0 toggles on. Its title is rebuilt from
            // describeStatus after each toggle.
            androidx.leanback.widget.k_2 switchLmhk = new androidx.leanback.widget.k_2();
            switchLmhk.a = 0L;
            switchLmhk.c = hookStatus;
            switchLmhk.f = null;
            switchLmhk.d = subTitle;
            switchLmhk.g = null;
            switchLmhk.b = null;
            switchLmhk.h = 0;
            switchLmhk.i = 524289;
            switchLmhk.j = 524289;
            switchLmhk.k = 1;
            switchLmhk.l = 1;
            switchLmhk.e = 112;
            switchLmhk.m = 0;
            switchLmhk.n = null;
            actions.add(switchLmhk);

            ArrayList<androidx.leanback.widget.k_2> launchers = new ArrayList<>();
            // launcherList is refreshed on every build. Ids below are 100 plus the position in
            // this list, so i0 must index the same list that produced them.
            launcherList = SystemUtils.getLauncherActivities(); // Update launcher list
            int i = 100;
            for (AppEntry item : launcherList)
            {
                String title = item.label;
                Drawable icon = item.icon;
                // currentLauncher() resolves the chosen package again for every entry. Entries
                // whose package equals the chosen one get true passed to f.
                boolean isCurrentHandler = item.packageName.equals(currentLauncher().packageName);
                androidx.leanback.widget.k_2 handlerAction = new androidx.leanback.widget.k_2();
                handlerAction.a = i;
                handlerAction.c = title;
                handlerAction.f = null;
                handlerAction.d = null;
                handlerAction.g = null;
                handlerAction.b = icon;
                handlerAction.h = 0;
                handlerAction.i = 524289;
                handlerAction.j = 524289;
                handlerAction.k = 1;
                handlerAction.l = 1;
                handlerAction.e = 112;
                // m is 1001 here and in the other single-choice lists of this file, while plain
                // items use 0. f(isCurrent) receives the selection state.
                handlerAction.m = 1001;
                handlerAction.n = null;
                handlerAction.f(isCurrentHandler);
                launchers.add(handlerAction);
                i++;
            }

            // When the chosen package resolves without an icon, the generic launcher drawable is
            // used instead; d applies the same fallback.
            Drawable icon = currentLauncher().icon == null ? p().getDrawable(R.drawable.ic_hud_launcher, null) : currentLauncher().icon;
            String title = currentLauncher().label;
            String longDesc = String.format("%s : ", s(R.string.active_launcher));

            androidx.leanback.widget.k_2 currentLauncher = new androidx.leanback.widget.k_2();
            // This item has id 1 and sits at position 2 of the list, after the header and the
            // status item. i0 edits a0.get(2) by that position, so inserting items above it
            // changes which item i0 updates.
            currentLauncher.a = 1L;
            currentLauncher.c = longDesc;
            currentLauncher.f = null;
            currentLauncher.d = title;
            currentLauncher.g = null;
            currentLauncher.b = icon;
            currentLauncher.h = 0;
            currentLauncher.i = 524289;
            currentLauncher.j = 524289;
            currentLauncher.k = 1;
            currentLauncher.l = 1;
            currentLauncher.e = 112;
            currentLauncher.m = 0;
            currentLauncher.n = launchers;
            actions.add(currentLauncher);
            k0(actions);

        }

        public final String loadString(int id)
        {
            return O().getResources().getString(id);
        }

        public final String describeStatus(boolean enabled)
        {
            // Produces text such as <status label> : <active label>. The separator is added in
            // both branches and only the second resource differs.
            return loadString(R.string.lm_handler_status) + (enabled ? " : " + loadString(R.string.active) : " : " + loadString(R.string.inactive));
        }

        @Override
        public final androidx.leanback.widget.j_2 d0()
        {
            // The guidance object uses guidance_layout and stores its three views in fields.
            // infoText, descText and iconView stay null until a() has run.
            return new androidx.leanback.widget.j_2()
            {
                @Override
                public final int b()
                {
                    return R.layout.guidance_layout;
                }

                @Override
                public final View a(LayoutInflater inflater, ViewGroup container, androidx.leanback.widget.j_2.a_2 guidance)
                {
                    CustomLauncherFragment.this.i();
                    View root_view = super.a(inflater, container, guidance);

                    infoText = root_view.findViewById(R.id.guidance_opt_info);
                    descText = root_view.findViewById(R.id.guidance_opt_des);
                    iconView = root_view.findViewById(R.id.guidance_opt_icon);

                    return root_view;
                }
            };
        }

        @Override
        public final void e0(androidx.leanback.widget.k_2 action)
        {
            if (action.a == 0)
            {
                // isCustomLauncherActive is also true whenever logcatHomeHook is on. With the hook
                // on, this therefore always writes DISABLED for LMUHandler, and the status text
                // stays active.
                boolean isEnabled = !isCustomLauncherActive();
                PackageManager pm = N().getPackageManager();
                // DONT_KILL_APP keeps this process running while its own component's state
                // changes.
                pm.setComponentEnabledSetting(new ComponentName(N(), LMUHandler.class), isEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                // The new status is read back from the package manager rather than taken from
                // isEnabled, so both texts show the state actually recorded.
                action.c = describeStatus(isCustomLauncherActive());
                infoText.setText(describeStatus(isCustomLauncherActive()));
                Z(W());
            }

        }

        @Override
        public final void d(androidx.leanback.widget.k_2 action)
        {
            // Whatever item is passed in, the guidance shows the chosen launcher's icon and label
            // together with the handler status.
            iconView.setImageDrawable(currentLauncher().icon == null ? p().getDrawable(R.drawable.ic_hud_launcher, null) : currentLauncher().icon);
            infoText.setText(describeStatus(isCustomLauncherActive()));
            descText.setText(loadString(R.string.active_custom_launcher) + " : " + currentLauncher().label);
        }

        public final AppEntry currentLauncher()
        {
            // Resolves the chosen package with an intent limited to that package and
            // CATEGORY_LAUNCHER, using flags 0. Every call wraps the result in a new AppEntry.
            return new AppEntry(O().getPackageManager().resolveActivity(new Intent().setPackage(BaseClass.AppPreferencesHolder.getInstance().chosenLauncher).addCategory(Intent.CATEGORY_LAUNCHER), 0));
        }

        @Override
        public final View c0(LayoutInflater inflater, ViewGroup container)
        {
            // Same background in every screen of this file: the standard background layout, with
            // bg_ftv loaded from this fragment's resources.
            View view = inflater.inflate(R.layout.lb_guidedstep_background, container, false);
            view.setBackground(p().getDrawable(R.drawable.bg_ftv, null));
            return view;
        }

        public final boolean isCustomLauncherActive()
        {
            // True when LMUHandler is explicitly enabled or when logcatHomeHook is set. A
            // component left in its default state counts as not enabled here.
            return (N().getPackageManager().getComponentEnabledSetting(new ComponentName(O(), LMUHandler.class)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || BaseClass.AppPreferencesHolder.getInstance().logcatHomeHook);
        }

        @Override
        public final void i0(androidx.leanback.widget.k_2 action)
        {
            // Launcher items are numbered from 100, so id 102 maps to launcherList index 2. The
            // package is saved both in the in-memory field and under LM_CHOSEN_LAUNCHER.
            int index = (int) (action.a - 100L);
            final String newLauncher = launcherList.get(index).packageName;
            BaseClass.AppPreferencesHolder preferences = BaseClass.AppPreferencesHolder.getInstance();
            preferences.chosenLauncher = newLauncher;
            preferences.putString("LM_CHOSEN_LAUNCHER", newLauncher);
            try
            {
                // The toast text is the application label followed by a fixed English phrase. A
                // package that is not found only prints the stack trace and skips the toast, and
                // the choice stays saved.
                Toast.makeText(O(), O().getPackageManager().getApplicationLabel(O().getPackageManager().getApplicationInfo(newLauncher, PackageManager.GET_META_DATA)) + " is now the Custom launcher", Toast.LENGTH_SHORT).show();
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            // a0.get(2) is the current-launcher item built at position 2. Its icon and label are
            // replaced in place, and Z is called with that same position.
            androidx.leanback.widget.k_2 launcherAction = a0.get(2);
            launcherAction.b = launcherList.get(index).icon;
            launcherAction.d = launcherList.get(index).label;
            Z(2);
        }
    }

    /**
     * Screen for the screensaver switch, the active screensaver and two timeouts. The values live
     * in screensaver_enabled, screensaver_components, SCREEN_OFF_TIMEOUT and sleep_timeout. Every
     * change writes the setting and then rebuilds all items from the stored values through
     * refreshItems.
     */
    public static final class ScreensaverFragment extends androidx.leanback.app.a_2
    {
        public TextView infoText;
        public TextView descText;
        public ImageView iconView;
        public View rootView;
        public androidx.leanback.widget.k_2 currentAction;
        public Context context;

        public ScreensaverFragment(Context context)
        {
            // Replaced by the application context in a0 and by i() when the guidance view is
            // created; the settings calls use whichever was set last.
            this.context = context;
        }

        @Override
        public final void a0(ArrayList actions)
        {
            context = N().getApplicationContext();
            refreshItems(); // clear all items and add new.
        }

        /**
         * Add not editable item to the specified actions list
         */
        public static void addItem(ArrayList actions, long id, String title, String desc)
        {
            androidx.leanback.widget.k_2 action = new androidx.leanback.widget.k_2();
            action.a = id;
            action.c = title;
            action.f = null;
            action.d = desc;
            action.g = null;
            action.b = null;
            action.h = 0;
            action.i = 524289;
            action.j = 524289;
            action.k = 1;
            action.l = 1;
            action.e = 112;
            action.m = 0;
            action.n = null;
            actions.add(action);
        }

        /**
         * Add editable numeric item to the specified actions list
         */
        public static void addNumberItem(ArrayList actions, long id, String title, String desc)
        {
            // Differs from addItem only in h, j and l, which are set to 2 instead of 0, 524289 and
            // 1. g0 parses d of these items as minutes.
            androidx.leanback.widget.k_2 action = new androidx.leanback.widget.k_2();
            action.a = id;
            action.c = title;
            action.f = null;
            action.d = desc;
            action.g = null;
            action.b = null;
            action.h = 2;
            action.i = 524289;
            action.j = 2;
            action.k = 1;
            action.l = 2;
            action.e = 112;
            action.m = 0;
            action.n = null;
            actions.add(action);
        }

        public final void refreshItems()
        {
            ArrayList<androidx.leanback.widget.k_2> items = new ArrayList<>();
            // Add items to list
            addItem(items, 1L, loadString(R.string.desc_screensaver), describeStatus(isScreensaverEnabled()));
            addItem(items, 4L, loadString(R.string.desc_active_service), getScreensaverName());

            String description = loadString(R.string.desc_daydream_timeout);
            // Stored in milliseconds, shown in whole minutes with truncation: 300000 shows "5",
            // and 90000 shows "1". A value that is unset or does not parse is shown as the text "null".
            String settingValue = Settings.System.getString(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            String screenOffMinutes = "null";
            try
            {   screenOffMinutes = String.valueOf(Integer.parseInt(settingValue.trim()) / (1000 * 60));  }
            catch  (Exception ignore) { }
            addNumberItem(items, 2L, description, screenOffMinutes);

            String sleepDescription = loadString(R.string.desc_sleep_timeout);
            // The sleep timeout comes from the secure table, with the same conversion and the same
            // fallback text as the screen-off value: 1800000 shows 30.
            String sleepSettingValue = Settings.Secure.getString(context.getContentResolver(), "sleep_timeout");
            String sleepMinutes = "null";
            try
            {   sleepMinutes = String.valueOf(Integer.parseInt(sleepSettingValue.trim()) / (1000 * 60));  }
            catch  (Exception ignore) { }
            addNumberItem(items, 3L, sleepDescription, sleepMinutes);
            k0(items);
        }

        @Override
        public final void d(androidx.leanback.widget.k_2 action)
        {
            // currentAction holds the last item passed to d. e0 uses it to decide whether the
            // description view should show the new switch state.
            currentAction = action;
            iconView.setImageDrawable(p().getDrawable(R.drawable.ic_hud_scr_saver, null));
            infoText.setText(action.c);
            descText.setText(action.d);
            // For id 4 the description is recomputed from the settings rather than taken from the
            // text stored in the item.
            if (action.a == 4L) descText.setText(getScreensaverName());
        }

        @Override
        public final void e0(androidx.leanback.widget.k_2 action)
        {
            if (action.a == 1L) // switch screensaver on/off
            {
                // The new value is the opposite of the stored one. A missing or unreadable setting
                // counts as off, so the first toggle writes 1.
                int value = isScreensaverEnabled() ? 0 : 1;
                Settings.Secure.putInt(context.getContentResolver(), "screensaver_enabled", value);
                if (currentAction.a == 1L) descText.setText(describeStatus(isScreensaverEnabled())); // 1 is option switch screensaver
            }
            else if (action.a == 4L)
            {
                // Id 4 opens ScreensaverListFragment through U with n(); refreshItems still runs
                // afterwards for this screen.
                androidx.leanback.app.a_2.U(n(), new ScreensaverListFragment(this));
            }
            refreshItems();
        }

        /**
         * Store the user's input on the specified action;
         * the value in minutes is converted to milliseconds.
         */
        @Override
        public final void g0(androidx.leanback.widget.k_2 action)
        {
            // Entries are read as whole minutes and stored as milliseconds, so 10 becomes 600000.
            // A blank entry stores the default: 300000 for screen-off, 1800000 for sleep. Text
            // that does not parse, such as 2.5, stores the literal string null. Int arithmetic
            // wraps for entries above 35791 minutes.
            String sleepTimeoutMs = "null";
            if (action.a == 2L) // user change of dream service timeout
            {
                // check if value is empty or not
                CharSequence description = action.d;
                String screenOffTimeoutMs;

                if (description.toString().trim().trim().isEmpty())
                    screenOffTimeoutMs = "300000";
                else
                {
                    screenOffTimeoutMs = "null";
                    try {   screenOffTimeoutMs = String.valueOf(Integer.parseInt(description.toString()) * (1000 * 60)); } //value in minutes converted to milliseconds
                    catch (Exception ex)   {  }
                }

                // Store screen off timeout value
                Settings.System.putString(context.getContentResolver(),  Settings.System.SCREEN_OFF_TIMEOUT, screenOffTimeoutMs);
            }

            if (action.a == 3L) // user change of sleep timeout
            {
                // check if value is empty or not
                CharSequence description = action.d;

                if (description.toString().trim().trim().isEmpty())
                    sleepTimeoutMs = "1800000";
                else
                    try {   sleepTimeoutMs = String.valueOf(Integer.parseInt(description.toString()) * (1000 * 60)); } //value in minutes converted to milliseconds
                    catch (Exception ex)   {  }

                // Store sleep timeout value
                Settings.Secure.putString(context.getContentResolver(),  "sleep_timeout", sleepTimeoutMs);
            }
            // The list is rebuilt from the values just written, so the shown minutes come from the
            // stored milliseconds: an entry of 7 stores 420000 and shows 7 again.
            refreshItems();
        }

        @Override
        public final androidx.leanback.widget.j_2 d0()
        {
            return new androidx.leanback.widget.j_2()
            {
                @Override
                public final int b()
                {
                    return R.layout.guidance_layout;
                }

                @Override
                public final View a(LayoutInflater inflater, ViewGroup container, androidx.leanback.widget.j_2.a_2 guidance)
                {
                    context = ScreensaverFragment.this.i();
                    rootView = super.a(inflater, container, guidance);

                    infoText = rootView.findViewById(R.id.guidance_opt_info);
                    descText  = rootView.findViewById(R.id.guidance_opt_des);
                    iconView  = rootView.findViewById(R.id.guidance_opt_icon);
                    return rootView;
                }
            };
        }

        @Override
        public final View c0(LayoutInflater inflater, ViewGroup container)
        {
            View view = inflater.inflate(R.layout.lb_guidedstep_background, container, false);
            view.setBackground(p().getDrawable(R.drawable.bg_ftv, null));
            return view;
        }

        public final String loadString(int id)
        {
            return O().getResources().getString(id);
        }

        public final String describeStatus(boolean enabled)
        {
            return loadString(R.string.screensaver_status) + (enabled ? " : " + loadString(R.string.on) : " : " + loadString(R.string.off));
        }

        public final boolean isScreensaverEnabled()
        {
            // Only the exact text 1 after trimming counts as on. A null setting throws on trim and
            // lands in the catch, which returns false.
            try
            {
                String value = Settings.Secure.getString(context.getContentResolver(), "screensaver_enabled").trim();
                return value.equals("1");
            }
            catch (Exception ignored)
            {
                return false;
            }
        }

        public final String getScreensaverName()
        {
            // Returns null when the switch setting is unset and DISABLED for 0. For 1, it returns
            // the application label of the package before the last slash of
            // screensaver_components: com.example.dream/.Dream gives the label of
            // com.example.dream. A switch value that is not a number makes parseInt throw out of
            // this method.
            String enabled = Settings.Secure.getString(context.getContentResolver(), "screensaver_enabled");
            if (enabled == null) return "null";

            String name = Settings.Secure.getString(context.getContentResolver(), "screensaver_components");
            if (Integer.parseInt(enabled) == 0) return "DISABLED";

            if (Integer.parseInt(enabled) == 1 && name != null && name.contains("/"))
            {
                PackageManager pm = N().getPackageManager();
                try
                {
                    return (String) pm.getApplicationLabel(pm.getApplicationInfo(name.substring(0, name.lastIndexOf("/")), PackageManager.GET_META_DATA));
                }
                catch (final PackageManager.NameNotFoundException e)
                {
                    return "null";
                }
            }
            return "null";
        }


        // Refresh daydream service timeout and daydream enabled status
        @Override
        public final void C()
        {
            refreshItems();
            super.C();
        }

        @Override
        public final void f0()
        {
            refreshItems();
        }
    }

    /**
     * Lists every installed service that answers the android.service.dreams.DreamService action.
     * Choosing one turns the screensaver on and stores the flattened component name in
     * screensaver_components.
     */
    public static final class ScreensaverListFragment extends androidx.leanback.app.a_2
    {
        public TextView infoText;
        public TextView descText;
        public ImageView iconView;
        public View rootView;
        /**
         * Item ids are baseId plus the position in listScreensavers(), so the first service gets
         * 50, and e0 subtracts the same base.
         */
        public int baseId = 50;
        public Context context;

        public ScreensaverListFragment(ScreensaverFragment parent)
        {
            // Starts as parent.l(); a0 and the guidance view replace it later.
            context = parent.l();
        }

        public final String[] listScreensavers()
        {
            // Each call queries the package manager again. a0 and e0 both rely on the order
            // staying the same between calls, because e0 turns an id back into a position in a
            // fresh result.
            List<ResolveInfo> available = N().getPackageManager().queryIntentServices(new Intent("android.service.dreams.DreamService"), PackageManager.GET_META_DATA);
            List<String> result = new ArrayList<>();

            // Entries are flattened as package/class, the same form compared with
            // screensaver_components and cut at the last slash by getScreensaverLabel.
            for (ResolveInfo info : available) result.add(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name).flattenToString());

            return result.toArray(new String[0]); // Convert from generated List to String array.
        }

        @Override
        public final void a0(ArrayList actions)
        {
            context = N().getApplicationContext();
            String title = O().getResources().getString(R.string.desc_screensaver_list);
            int option = (0x70 & ~8 | 8) & ~0x20 | 0; // header row flags

            androidx.leanback.widget.k_2 headerAction = new androidx.leanback.widget.k_2();
            headerAction.a = 0L;
            headerAction.c = title;
            headerAction.f = null;
            headerAction.d = null;
            headerAction.g = null;
            headerAction.b = null;
            headerAction.h = 0;
            headerAction.i = 524289;
            headerAction.j = 524289;
            headerAction.k = 1;
            headerAction.l = 1;
            headerAction.e = option;
            headerAction.m = 0;
            headerAction.n = null;
            actions.add(headerAction);

            for (int i = 0; i < listScreensavers().length; i++)
            {
                long id = baseId + i;
                String label = getScreensaverLabel(listScreensavers()[i]);
                String desc = listScreensavers()[i];
                // currentScreensaver() returns the text null when the setting is unset, which
                // matches no flattened component, so no item is marked.
                boolean isCurrent = currentScreensaver().equals(listScreensavers()[i]);

                androidx.leanback.widget.k_2 screensaverAction = new androidx.leanback.widget.k_2();
                screensaverAction.a = id;
                screensaverAction.c = label;
                screensaverAction.f = null;
                screensaverAction.d = desc;
                screensaverAction.g = null;
                screensaverAction.b = null;
                screensaverAction.h = 0;
                screensaverAction.i = 524289;
                screensaverAction.j = 524289;
                screensaverAction.k = 1;
                screensaverAction.l = 1;
                screensaverAction.e = 112;
                screensaverAction.m = 1001;
                screensaverAction.n = null;
                screensaverAction.f(isCurrent);
                actions.add(screensaverAction);
            }
        }

        @Override
        public final void d(androidx.leanback.widget.k_2 action)
        {
            iconView.setImageDrawable(p().getDrawable(R.drawable.ic_hud_scr_saver, null));
            infoText.setText(R.string.desc_screensaver_settings);
            descText.setText(String.format("%s : %s",  O().getResources().getString(R.string.desc_active_screensaver), getScreensaverLabel(currentScreensaver())));
        }

        @Override
        public final void e0(androidx.leanback.widget.k_2 action)
        {
            int index = (int) action.a - baseId;
            String component = listScreensavers()[index];
            // Choosing a service also writes screensaver_enabled as 1, so a pick from the list
            // switches the screensaver on even if it was off.
            Settings.Secure.putString(context.getContentResolver(), "screensaver_enabled", "1");
            Settings.Secure.putString(context.getContentResolver(), "screensaver_components", component);

            // Refresh action description
            descText.setText(String.format("%s : %s",  O().getResources().getString(R.string.desc_active_screensaver), getScreensaverLabel(currentScreensaver())));
        }

        public final String getScreensaverLabel(String screensaver)
        {
            // Null or blank input is returned unchanged, so null stays null. A value without a
            // slash is treated as a bare package name, and a package that is not installed yields
            // the text null.
            if (screensaver != null && screensaver.trim().length() != 0)
            {
                String pkg = screensaver.contains("/") ? screensaver.substring(0, screensaver.lastIndexOf("/")) : screensaver;
                try
                {
                    PackageManager pm = N().getPackageManager();
                    return (String) pm.getApplicationLabel(pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA));
                }
                catch (final PackageManager.NameNotFoundException e)
                {
                    return "null";
                }
            }
            return screensaver;
        }

        @Override
        public final androidx.leanback.widget.j_2 d0()
        {
            return new androidx.leanback.widget.j_2()
            {
                @Override
                public final int b()
                {
                    return R.layout.guidance_layout;
                }

                @Override
                public final View a(LayoutInflater inflater, ViewGroup container, androidx.leanback.widget.j_2.a_2 guidance)
                {
                    context = ScreensaverListFragment.this.i();
                    rootView = super.a(inflater, container, guidance);

                    infoText = rootView.findViewById(R.id.guidance_opt_info);
                    descText  = rootView.findViewById(R.id.guidance_opt_des);
                    iconView  = rootView.findViewById(R.id.guidance_opt_icon);
                    return rootView;
                }
            };
        }

        @Override
        public final View c0(LayoutInflater inflater, ViewGroup container)
        {
             View view = inflater.inflate(R.layout.lb_guidedstep_background, container, false);
             view.setBackground(p().getDrawable(R.drawable.bg_ftv, null));
             return view;
        }

        public final String currentScreensaver()
        {
            String name = Settings.Secure.getString(context.getContentResolver(), "screensaver_components");
            return name == null ? "null" : name;
        }
    }

    /**
     * Screen that lists the enabled input methods and sets the default one through
     * Settings.Secure.DEFAULT_INPUT_METHOD. Before listing, a0 rewrites ENABLED_INPUT_METHODS so
     * that every installed input method is enabled.
     */
    public static final class KeyboardFragment extends androidx.leanback.app.a_2
    {
        public TextView infoText;
        public TextView descText;
        public ImageView iconView;
        public View rootView;
        public InputMethodManager inputMethodManager;
        /**
         * Item ids are baseId plus the position in keyboardIds(), so the first input method has id
         * 50.
         */
        public int baseId = 50;
        public Context context;

        public KeyboardFragment(Context context)
        {
            this.context = context;
        }

        @Override
        public final void a0(ArrayList actions)
        {
            context = N().getApplicationContext();
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            //Enable all available keyboards, by default
            List<InputMethodInfo> availableKeyboards = new ArrayList<>(inputMethodManager.getInputMethodList());
            StringBuilder builder = new StringBuilder();
            boolean notFirst = false;
            for (InputMethodInfo info : availableKeyboards)
            {
                if (notFirst) builder.append(":");
                else notFirst = true;
                builder.append(info.getId());
            }
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, builder.toString());
            String title = O().getResources().getString(R.string.desc_keyboard_list);
            int option = (0x70 & ~8 | 8) & ~0x20 | 0; // header row flags
            androidx.leanback.widget.k_2 headerAction = new androidx.leanback.widget.k_2();
            headerAction.a = 0L;
            headerAction.c = title;
            headerAction.f = null;
            headerAction.d = null;
            headerAction.g = null;
            headerAction.b = null;
            headerAction.h = 0;
            headerAction.i = 524289;
            headerAction.j = 524289;
            headerAction.k = 1;
            headerAction.l = 1;
            headerAction.e = option;
            headerAction.m = 0;
            headerAction.n = null;
            actions.add(headerAction);

            // keyboardLabels() and keyboardIds() are separate queries that must return the same
            // order, because position i of one is paired with position i of the other.
            for (int i = 0; i < keyboardLabels().length; i++)
            {
                long id = baseId + i;
                String label = keyboardLabels()[i];
                String desc =  keyboardIds()[i];
                // The default method is compared by its exact id string, and a null
                // DEFAULT_INPUT_METHOD makes equals throw here.
                boolean isCurrent = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD).equals(keyboardIds()[i]);

                androidx.leanback.widget.k_2 item = new androidx.leanback.widget.k_2();
                item.a = id;
                item.c = label;
                item.f = null;
                item.d = desc;
                item.g = null;
                item.b = null;
                item.h = 0;
                item.i = 524289;
                item.j = 524289;
                item.k = 1;
                item.l = 1;
                item.e = 112;
                item.m = 1001;
                item.n = null;
                item.f(isCurrent);
                actions.add(item);
            }
        }

        @Override
        public final View c0(LayoutInflater inflater, ViewGroup container)
        {
            View view = inflater.inflate(R.layout.lb_guidedstep_background, container, false);
            view.setBackground(p().getDrawable(R.drawable.bg_ftv, null));
            return view;
        }

        @Override
        public final void d(androidx.leanback.widget.k_2 action)
        {
            iconView.setImageDrawable(p().getDrawable(R.drawable.ic_hud_keyboard, null));
            infoText.setText(R.string.opt_keyboard_settings);
            descText.setText(String.format("%s : %s",  O().getResources().getString(R.string.opt_active_system_keyboard), currentKeyboardLabel()));
        }

        @Override
        public final void e0(androidx.leanback.widget.k_2 action)
        {
            // The id is turned back into a position in a fresh keyboardIds() array, so the enabled
            // list must not change between a0 and this call. The null check only catches a null
            // entry in that array.
            int index = (int) action.a - baseId;
            String id = keyboardIds()[index];
            if (id == null) throw new IllegalArgumentException("Unknown id: " + id);
            // Writing a secure setting needs WRITE_SECURE_SETTINGS. This screen is reached through
            // SettingsFragment, which LauncherOptionsFragment opens via launchWithPermission after
            // checking that permission.
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, id);
            descText.setText(String.format("%s : %s",  O().getResources().getString(R.string.opt_active_system_keyboard), currentKeyboardLabel()));
        }

        public final String[] keyboardLabels()
        {
            List<InputMethodInfo> availableKeyboards = new ArrayList<>(inputMethodManager.getEnabledInputMethodList());
            String[] result = new String[availableKeyboards.size()];

            for (int i = 0; i < result.length; i++) result[i] = availableKeyboards.get(i).loadLabel(context.getPackageManager()).toString();

            return result;
        }

        public final String[] keyboardIds()
        {
            List<InputMethodInfo> availableKeyboards = new ArrayList<>(inputMethodManager.getEnabledInputMethodList());
            String[] result = new String[availableKeyboards.size()];

            for (int i = 0; i < result.length; i++) result[i] = availableKeyboards.get(i).getId();

            return result;
        }

        @Override
        public final androidx.leanback.widget.j_2 d0()
        {
            return new androidx.leanback.widget.j_2()
            {
                @Override
                public final int b()
                {
                    return R.layout.guidance_layout;
                }

                @Override
                public final View a(LayoutInflater inflater, ViewGroup container, androidx.leanback.widget.j_2.a_2 guidance)
                {
                    context = KeyboardFragment.this.i();
                    rootView = super.a(inflater, container, guidance);

                    infoText = rootView.findViewById(R.id.guidance_opt_info);
                    descText  = rootView.findViewById(R.id.guidance_opt_des);
                    iconView  = rootView.findViewById(R.id.guidance_opt_icon);
                    return rootView;
                }
            };
        }

        /**
         * Returns null when the default id matches none of the enabled methods; callers format
         * that into the text null.
         */
        public final String currentKeyboardLabel()
        {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            List<InputMethodInfo> availableKeyboards = new ArrayList<>(inputMethodManager.getEnabledInputMethodList());
            for (InputMethodInfo item : availableKeyboards)
            {
                // A null default id throws here, since equals is called on it.
                if (id.equals(item.getId())) return item.loadLabel(context.getPackageManager()).toString();
            }
            return null;
        }
    }

    /**
     * Screen for picking the system language. The list is built in v() rather than a0. Choosing a
     * locale hands it to Retainer for the configuration change, and item 1 toggles the
     * localeOnBoot preference stored under LM_SET_LOCALE_ON_BOOT.
     */
    public static final class LanguageFragment extends androidx.leanback.app.a_2
    {
        /**
         * Parallel arrays in which position i of languageCodes pairs with position i of
         * countryCodes. Index 0 gives en-IN, and index 17 gives pt-BR because the Locale
         * constructor lowercases the language code. buildLanguageList reads exactly 20 pairs, so
         * both arrays need at least 20 entries.
         */
        public static final String[] languageCodes = { "en", "hi", "en", "en", "en", "es", "es", "fr", "fr", "de", "de", "it", "ru", "uk", "be", "lt", "uz", "PT", "ja", "iw" };
        public static final String[] countryCodes = { "IN", "IN", "GB", "CA", "US", "MX", "ES", "CA", "FR", "DE", "AT", "IT", "RU", "UA", "BY", "LT", "UZ", "BR", "JP", "IL" };

        public TextView infoText;
        public TextView descText;
        public ImageView iconView;
        public View rootView;
        public Locale[] locales;
        /**
         * Flipped by the id 2 item. False shows the built-in pairs plus the current default; true
         * shows Locale.getAvailableLocales().
         */
        public boolean showAllLanguages = false;

        public LanguageFragment(Context context) { }

        @Override
        public final void v(Bundle savedInstanceState)
        {
            super.v(savedInstanceState);
            // The items are built right after super.v rather than in a0, which leaves a0 with no
            // list work.
            buildLanguageList();
        }

        public final void addItem(ArrayList actions, long id, String title, String desc)
        {
            androidx.leanback.widget.k_2 action = new androidx.leanback.widget.k_2();
            action.a = id;
            action.c = title;
            action.f = null;
            action.d = desc;
            action.g = null;
            action.b = null;
            action.h = 0;
            action.i = 524289;
            action.j = 524289;
            action.k = 1;
            action.l = 1;
            action.e = 112;
            action.m = 0;
            action.n = null;
            actions.add(action);
        }

        public final String describeStatus(String title, boolean status)
        {
            return title + (status ? " : " + BaseClass.AppResources.getStringById(R.string.on) : " : " + BaseClass.AppResources.getStringById(R.string.off));
        }

        public final void buildLanguageList()
        {
            ArrayList<androidx.leanback.widget.k_2> items = new ArrayList<>();

            String title = BaseClass.AppResources.getStringById(R.string.desc_language_list);
            int option = (0x70 & ~8 | 8) & ~0x20 | 0; // header row flags
            androidx.leanback.widget.k_2 actionHeader = new androidx.leanback.widget.k_2();
            actionHeader.a = 0L;
            actionHeader.c = title;
            actionHeader.f = null;
            actionHeader.d = null;
            actionHeader.g = null;
            actionHeader.b = null;
            actionHeader.h = 0;
            actionHeader.i = 524289;
            actionHeader.j = 524289;
            actionHeader.k = 1;
            actionHeader.l = 1;
            actionHeader.e = option;
            actionHeader.m = 0;
            actionHeader.n = null;
            items.add(actionHeader);

            // Add locale on boot option
            addItem(items, 1L, "Set locale on Boot", describeStatus(BaseClass.AppResources.getStringById(R.string.action_boot_locale_status), BaseClass.AppPreferencesHolder.getInstance().localeOnBoot));

            // Add menu to switch languages or show more languages
            addItem(items, 2L, BaseClass.AppResources.getStringById(showAllLanguages ? R.string.desc_hide_system_languages : R.string.desc_list_system_languages), null );
            // Locale items are numbered from 100 in the order of locales. e0 maps the id minus 100
            // back into the same array, which is replaced only by this method.
            int id = 100;

            if (!showAllLanguages)
            {
                List<Locale> builtInLocales = new ArrayList<>();
                for (int i = 0; i < 20; i++)
                {
                    builtInLocales.add(new Locale(languageCodes[i], countryCodes[i]));
                }

                // The current default locale is appended when it is not among the 20 pairs, so the
                // active language always appears and can be marked current.
                boolean localeExists = builtInLocales.contains(Locale.getDefault());
                if (!localeExists) builtInLocales.add(Locale.getDefault());
                locales = builtInLocales.toArray(new Locale[0]);
            }
            else locales = Locale.getAvailableLocales();

            // build the actual list
            for (Locale item : locales)
            {
                // Each label is the locale's name in its own language, so de-DE reads Deutsch
                // (Deutschland). The description adds the tag and the name in the default locale.
                String label = item.getDisplayName(item);
                String desc = item.toLanguageTag() + ", " + item.getDisplayName();
                // Matching compares full language tags, so en-GB is not marked current when the
                // default is en-US.
                boolean isCurrent = item.toLanguageTag().equals(Locale.getDefault().toLanguageTag());

                androidx.leanback.widget.k_2 languageItem = new androidx.leanback.widget.k_2();
                languageItem.a = id;
                languageItem.c = label;
                languageItem.f = null;
                languageItem.d = desc;
                languageItem.g = null;
                languageItem.b = null;
                languageItem.h = 0;
                languageItem.i = 524289;
                languageItem.j = 524289;
                languageItem.k = 1;
                languageItem.l = 1;
                languageItem.e = 112;
                languageItem.m = 1001;
                languageItem.n = null;
                languageItem.f(isCurrent);

                items.add(languageItem);
                id++;
            }
            k0(items);
        }

        @Override
        public final void B()
        {
            D = true;
        }

        @Override
        public final void a0(ArrayList actions)
        {
            N().getApplicationContext();
        }

        @Override
        public final void d(androidx.leanback.widget.k_2 action)
        {
            iconView.setImageDrawable(p().getDrawable(R.drawable.ic_hud_lang, null));
            infoText.setText(R.string.opt_lang_settings);
            descText.setText(String.format("%s : %s", BaseClass.AppResources.getStringById(R.string.opt_active_system_lang), Locale.getDefault().getDisplayName()));
        }

        @Override
        public final void e0(androidx.leanback.widget.k_2 action)
        {
                // The branch is chosen from the id of the item at position W() in a0, not from the
                // passed action. A failed lookup leaves 0, so only the action.a check further down
                // can still act.
                int selection = 0;
                try {   selection = (int) a0.get(W()).a; }
                catch (Exception ignored) { }

                if (selection == 2)
                {
                    // Flips the list mode and rebuilds at once, replacing the locales array that
                    // later ids point into.
                    showAllLanguages ^= true;
                    buildLanguageList();
                }
                else
                {
                    selection = 0;
                    try {   selection = (int) a0.get(W()).a; }
                    catch (Exception ignored) { }

                    if (selection == 1) // its Locale on boot
                    {
                        // Toggles localeOnBoot both in memory and under LM_SET_LOCALE_ON_BOOT;
                        // only this item's text changes, and Z(W()) runs for it below.
                        boolean result = !BaseClass.AppPreferencesHolder.getInstance().localeOnBoot;
                        BaseClass.AppPreferencesHolder preferences = BaseClass.AppPreferencesHolder.getInstance();
                        preferences.localeOnBoot = result; //  Switch the current active state
                        preferences.putBoolean("LM_SET_LOCALE_ON_BOOT", result);
                        // Refresh button description
                        action.d = describeStatus(BaseClass.AppResources.getStringById(R.string.action_boot_locale_status), BaseClass.AppPreferencesHolder.getInstance().localeOnBoot);
                    }
                    else if (action.a >= 100L)
                    {
                        // Id 103 maps to locales[3]. Only the language and country are copied, so
                        // any script or variant of an available locale is dropped before the
                        // change.
                        int index = (int) (action.a - 100L);
                        Locale chosenLocale = new Locale(locales[index].getLanguage(), locales[index].getCountry());
                        // getISO3Language returns an empty string for an empty language, so the
                        // root locale is skipped here.
                        if (!chosenLocale.getISO3Language().isEmpty())
                        {
                            // The tag is saved here before Retainer runs. Retainer saves it again
                            // only after its configuration update succeeds and then restarts
                            // MainActivity, while this host activity finishes.
                            BaseClass.AppPreferencesHolder.getInstance().putString("language", chosenLocale.toLanguageTag());
                            T(new Intent(N(), Retainer.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("locale", chosenLocale));
                            N().finish();
                        }
                    }
                }
            Z(W());
        }

        @Override
        public final void C() { super.C();  }

        @Override
        public final androidx.leanback.widget.j_2 d0()
        {
            return new androidx.leanback.widget.j_2()
            {
                @Override
                public final int b()
                {
                    return R.layout.guidance_layout;
                }

                @Override
                public final View a(LayoutInflater inflater, ViewGroup container, androidx.leanback.widget.j_2.a_2 guidance)
                {
                    LanguageFragment.this.i();
                    rootView = super.a(inflater, container, guidance);

                    infoText = rootView.findViewById(R.id.guidance_opt_info);
                    descText  = rootView.findViewById(R.id.guidance_opt_des);
                    iconView  = rootView.findViewById(R.id.guidance_opt_icon);
                    return rootView;
                }
            };
        }

        @Override
        public final View c0(LayoutInflater inflater, ViewGroup container)
        {
            View view = inflater.inflate(R.layout.lb_guidedstep_background, container, false);
            view.setBackground(p().getDrawable(R.drawable.bg_ftv, null));
            return view;
        }
    }

    /**
     * Root screen that MainActivity places on start. It groups the launcher options under item 51,
     * adds shortcuts to system settings activities that resolve, and opens the other screens of
     * this file. d updates the guidance views, and e0 and i0 dispatch by item id.
     */
    public static class LauncherOptionsFragment extends androidx.leanback.app.a_2
    {
        public TextView infoText;
        public TextView descText;
        public ImageView iconView;
        public View rootView;
        /**
         * The last item passed to d; refreshLauncherLabel writes to the views only while this is
         * item 51.
         */
        public androidx.leanback.widget.k_2 selectedAction;
        public Context context;

        /**
         * The no-argument constructor leaves context null until a0 assigns the application
         * context. While context is null, launchWithPermission opens its target without a
         * permission check.
         */
        public LauncherOptionsFragment() {}

        public LauncherOptionsFragment(Context context)
        {
            this.context = context;
        }

        public static String launcherStatus()
        {
            // Returns Status : Enabled or Status : Disabled, depending on logcatHomeHook; this
            // English text is not taken from resources.
            return "Status : " +  (BaseClass.AppPreferencesHolder.getInstance().logcatHomeHook ? "Enabled" : "Disabled");
        }

        @Override
        public final void B()
        {
            V();
            D = true;
        }

        @Override
        public final void a0(ArrayList actions)
        {
            context = N().getApplicationContext();

            // When a view PIN exists, the PIN prompt dialog is shown. show() returns at once, so
            // the items below are still built and added while the prompt is open.
            if (SystemUtils.hasViewPin())
            {
                final View promptView = LayoutInflater.from(O()).inflate(R.layout.prompt_password, null);
                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(O(), R.style.Theme_AppCompat_Dialog);
                builder.a.j = promptView;
                final PinView pintext = promptView.findViewById(R.id.PinViewPrompt);
                builder.a.f = false;
                pintext.setAnimationEnable(true);
                pintext.setPasswordHidden(true);
                builder.a.g = new PinEntryKeyListener(this, pintext);
                final androidx.appcompat.app.AlertDialog dialog = builder.a();

                pintext.addTextChangedListener(new PinTextWatcher(this, pintext, dialog));

                dialog.show();
            }

            addHeader(actions, s(R.string.action_launcher_options));

            // Sub-items of the launcher group with id 51: headers plus ids 102, 101, 104 and 103.
            // i0 maps 101 and 102 to shell command names and 104 and 103 to LauncherHookFragment
            // and CustomLauncherFragment.
            ArrayList<androidx.leanback.widget.k_2> subActions = new ArrayList<>();
            addHeader(subActions, "Old Method");

            String titleSubEnable = loadString(R.string.action_enable_custom_launcher);
            String subTitleEnable = loadString(R.string.action_enable_custom_launcher_desc);
            addItem(102L, loadDrawable(R.drawable.ic_hud_launcher_enable), titleSubEnable, subTitleEnable, subActions);

            String titleSubDisable = loadString(R.string.action_disable_custom_launcher);
            String subTitleDisable = loadString(R.string.action_disable_custom_launcher_desc);

            addItem(101L, loadDrawable(R.drawable.ic_hud_launcher_disable), titleSubDisable, subTitleDisable, subActions);

            addHeader(subActions, "New Method");

            String hookStatus = launcherStatus();
            // The hook item's icon is picked from logcatHomeHook when the list is built. e0 for id
            // 51 refreshes this icon and its text later.
            addItem(104L, loadDrawable(!BaseClass.AppPreferencesHolder.getInstance().logcatHomeHook ? R.drawable.ic_hud_launcher_disable : R.drawable.ic_hud_launcher_enable), "Home Button Hook", hookStatus, subActions);

            addHeader(subActions, "LM Custom Launcher");

            String titleCustom = loadString(R.string.action_custom_launcher_options);
            String subTitleCustom = loadString(R.string.action_custom_launcher_options_desc);

            addItem(103L, loadDrawable(R.drawable.ic_hud_launcher_custom), titleCustom, subTitleCustom, subActions);

            String titleMain = loadString(R.string.action_launcher_options);
            String subTitleMain = loadString(R.string.action_launcher_options_desc);
            Drawable icon = p().getDrawable(R.drawable.ic_hud_launcher ,null);

            androidx.leanback.widget.k_2 launcherAction = new androidx.leanback.widget.k_2();
            // Id 51 is the only value above 50 that d handles. Items with ids up to 50 copy their
            // own title, text and icon into the guidance, while 51 calls refreshLauncherLabel.
            launcherAction.a = 51L;
            launcherAction.c = titleMain;
            launcherAction.f = null;
            launcherAction.d = subTitleMain;
            launcherAction.g = null;
            launcherAction.b = icon;
            launcherAction.h = 0;
            launcherAction.i = 524289;
            launcherAction.j = 524289;
            launcherAction.k = 1;
            launcherAction.l = 1;
            launcherAction.e = 112;
            launcherAction.m = 0;
            launcherAction.n = subActions;
            actions.add(launcherAction);

            // The system shortcut block needs the feature string checked here. Inside it, items 0,
            // 7, 4, 2, 1, 6 and 3 also need their intent to resolve, while 8 and 9 open screens of
            // this file and are always added.
            if (N().getPackageManager().hasSystemFeature("amazon.hardware.fire_tv"))
            {
                addHeader(actions, loadString(R.string.action_system_shortcuts));

                if ( isIntentResolvable(networkSettingsIntent) )
                {
                    String title1 = loadString(R.string.action_network);
                    String desc1 =   context.getString(R.string.action_network_desc);
                    addItem(0L, loadDrawable(R.drawable.ic_hud_net), title1, desc1, actions);
                }

                if (isIntentResolvable(appStoreIntent))
                {
                    String title2 = loadString(R.string.action_amazon_appstore);
                    String desc2 = loadString(R.string.action_amazon_appstore_desc) ;
                    addItem(7L, loadDrawable(R.drawable.ic_hud_app_store), title2, desc2, actions);
                }

                String title3 = loadString(R.string.action_display_and_sounds);
                String desc3 =  loadString(R.string.action_display_and_sounds_desc);
                addItem(8L, loadDrawable(R.drawable.ic_hud_display_and_sound), title3, desc3, actions);

                // Either applications intent is enough to add item 4; e0 then picks one of them by
                // SDK level.
                if (isIntentResolvable(allAppsSettingsIntent) || isIntentResolvable(appsSettingsIntent) )
                {
                    String title4 = loadString(R.string.action_applications);
                    String desc4 =  loadString(R.string.action_applications_desc);
                    addItem(4L, loadDrawable(R.drawable.ic_hud_apps), title4, desc4, actions);
                }

                if (isIntentResolvable(mirroringIntent))
                {
                    String title5 = loadString(R.string.action_mirroring);
                    String desc5 = loadString(R.string.action_mirroring_desc);
                    addItem(2L, loadDrawable(R.drawable.ic_hud_mirror), title5, desc5, actions);
                }

                if (isIntentResolvable(remotesIntent))
                {
                    String title6 = loadString(R.string.action_remotes);
                    String desc6 = loadString(R.string.actions_remote_desc);
                    addItem(1L, loadDrawable(R.drawable.ic_hud_remote), title6, desc6, actions);
                }

                if (isIntentResolvable(deviceControlIntent))
                {
                    String title7 = loadString(R.string.action_equipment_control);
                    String desc7 = loadString(R.string.action_equipment_control_desc) ;
                    addItem(6L, loadDrawable(R.drawable.ic_hud_device_ctrl), title7, desc7, actions);
                }

                if (isIntentResolvable(myFireTvIntent))
                {
                    String title8 = loadString(R.string.action_my_firetv);
                    String desc8 = loadString(R.string.action_my_firetv_desc);
                    addItem(3L, loadDrawable(R.drawable.ic_hud_my_firetv), title8, desc8, actions);
                }

                String title9 = loadString(R.string.action_more_settings_text);
                String desc9 = loadString(R.string.action_more_settings_disc);
                addItem(9L, loadDrawable(R.drawable.ic_hud_more_opt), title9, desc9, actions);
            }

            // Developer options sit outside the feature check, so they appear on any device where
            // the development settings intent resolves.
            if (isIntentResolvable(developerSettingsIntent))
            {
                addHeader(actions, loadString(R.string.action_developer_shortcuts));
                String title10 = loadString(R.string.action_developer_options);
                String desc10 = loadString(R.string.action_developer_options_desc) ;
                addItem(5L, loadDrawable(R.drawable.ic_hud_dev_opt), title10, desc10, actions);
            }

            // Closing header built from a fixed version string; like every header it has id 0.
            addHeader(actions,  String.format("Version : %s", "1.1.8") );
        }

        public final void addItem(long id, Drawable icon, String title, String desc, ArrayList actions)
        {
            androidx.leanback.widget.k_2 action = new androidx.leanback.widget.k_2();
            action.a = id;
            action.c = title;
            action.f = null;
            action.d = desc;
            action.g = null;
            action.b = icon;
            action.h = 0;
            action.i = 524289;
            action.j = 524289;
            action.k = 1;
            action.l = 1;
            action.e = 112;
            action.m = 0;
            action.n = null;
            actions.add(action);
        }

        /**
         * Headers use id 0 and the flags value 88, the same as the headers in the other screens.
         */
        public final void addHeader(List<androidx.leanback.widget.k_2> actions, String title)
        {
            int itemStyle = (0x70 & ~8 | 8) & ~0x20 | 0; // header row flags
            androidx.leanback.widget.k_2 action = new androidx.leanback.widget.k_2();
            action.a = 0L;
            action.c = title;
            action.f = null;
            action.d = null;
            action.g = null;
            action.b = null;
            action.h = 0;
            action.i = 524289;
            action.j = 524289;
            action.k = 1;
            action.l = 1;
            action.e = itemStyle;
            action.m = 0;
            action.n = null;
            actions.add(action);
        }

        public final AppEntry resolveCustomLauncher()
        {
            // Same lookup as CustomLauncherFragment.currentLauncher: the chosen package resolved
            // with CATEGORY_LAUNCHER.
            return new AppEntry(O().getPackageManager().resolveActivity(new Intent().setPackage(BaseClass.AppPreferencesHolder.getInstance().chosenLauncher).addCategory(Intent.CATEGORY_LAUNCHER), 0));
        }

        @Override
        public final void C()
        {
            super.C();
            // Exceptions from refreshLauncherLabel are ignored here; super.C() has already run by
            // then.
            try {   refreshLauncherLabel();   }
            catch (final Exception ignored)  { }
        }

        public final void refreshLauncherLabel()
        {
            // Depends on context having been set by a0 or the constructor, since package lookups
            // go through it.
            PackageManager pm = context.getPackageManager();
            String title;
            Drawable icon;
            try
            {
                String pkg = SystemUtils.getHomePackageName();
                // There are three cases. If the home package is another app and the hook is off,
                // that app's icon and label are shown. Otherwise the chosen launcher is shown,
                // prefixed LMHK when the hook is on or LM when it is off, as in LM ( Name ). If
                // the chosen package is this app's own, the no-custom-launcher text replaces the
                // title.
                if (!pkg.equals(N().getPackageName()) && !BaseClass.AppPreferencesHolder.getInstance().logcatHomeHook)
                {
                    icon = pm.getApplicationIcon(pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA));
                    title = (String) pm.getApplicationLabel(pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA));
                }
                else
                {
                    String chosen = BaseClass.AppPreferencesHolder.getInstance().chosenLauncher;
                    icon = pm.getApplicationIcon(pm.getApplicationInfo(chosen, PackageManager.GET_META_DATA));
                    String label = (String) pm.getApplicationLabel(pm.getApplicationInfo(chosen, PackageManager.GET_META_DATA));
                    title = (BaseClass.AppPreferencesHolder.getInstance().logcatHomeHook ? "LMHK" : "LM") + " ( " + label + " )";
                    if (chosen.equals(N().getPackageName())) title = loadString(R.string.lm_no_custom_launcher_selected);
                }
                // When the home package is the one named in this check and the hook is off, the
                // stock-launcher suffix is appended to whichever title was chosen.
                if (pkg.equals("com.amazon.tv.launcher") && !BaseClass.AppPreferencesHolder.getInstance().logcatHomeHook) title = title + " " + loadString(R.string.lm_stock_launcher);
            }
            catch (Exception ex)
            {
                // On any failure, such as a chosen package that is no longer installed, the choice
                // is reset to com.dramerix.lm1 in memory and in preferences. The fallback text
                // then depends on isCustomLauncherEnabled.
                BaseClass.AppPreferencesHolder preferences = BaseClass.AppPreferencesHolder.getInstance();
                preferences.chosenLauncher = "com.dramerix.lm1";
                preferences.putString("LM_CHOSEN_LAUNCHER", "com.dramerix.lm1");
                title = isCustomLauncherEnabled() ? loadString(R.string.lm_no_custom_launcher_selected) : loadString(R.string.lm_no_launcher_found);
                icon = p().getDrawable(R.mipmap.ic_launcher, null);
            }

            // The views change only while item 51 is the last item passed to d. In every other
            // case the preference reset above is the only lasting effect.
            if (selectedAction != null && selectedAction.a == 51L)
            {
                iconView.setImageDrawable(icon);
                infoText.setText(R.string.lm_current_launcher);
                descText.setText(title);
            }
        }

        public final boolean isCustomLauncherEnabled()
        {
            return (N().getPackageManager().getComponentEnabledSetting(new ComponentName(O(), LMUHandler.class)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || BaseClass.AppPreferencesHolder.getInstance().logcatHomeHook);
        }

        public final String loadString(int id)
        {
            return O().getResources().getString(id);
        }

        public final boolean isIntentResolvable(Intent intent)
        {
            // An intent counts as available when resolveActivityInfo, called with flags 0, finds
            // an activity.
            return intent.resolveActivityInfo(N().getPackageManager(), 0) != null;
        }


        @Override
        public final androidx.leanback.widget.q_2 b0()
        {
            return new androidx.leanback.widget.q_2();
        }

        @Override
        public final void d(androidx.leanback.widget.k_2 action)
        {
            selectedAction = action;
            // Ids up to 50 cover the system shortcuts, the headers and the developer item; their
            // own title, text and icon fill the guidance.
            if (action.a <= 50L)
            {
                infoText.setText(action.c);
                descText.setText(action.d);
                iconView.setImageDrawable(action.b);
            }
            if (action.a == 51L)  refreshLauncherLabel();
        }

        /**
         * Dispatches by id. Item 4 uses the applications settings action on SDK above N_MR1 (API
         * 26 and later) and the all-applications action before that. Items 8 and 9 open screens
         * that write secure settings, so they go through launchWithPermission.
         */
        @Override
        public final void e0(androidx.leanback.widget.k_2 action)
        {
            if (action.a == 0L)
            {
                startIntentSafely(networkSettingsIntent);
            }

            else if (action.a == 51L) // refresh description and icon of the launcher sub actions
            {
                // Choosing the group item refreshes two of its children in place. 104 gets the
                // hook status and icon. 103 shows the chosen launcher when a handler or the hook
                // is active and the generic text otherwise. Other children keep their values.
                List<androidx.leanback.widget.k_2> subActions = action.n;

                if (subActions == null || subActions.isEmpty()) return;
                for (androidx.leanback.widget.k_2 mAction : action.n)
                {
                    String subTitle;
                    if (mAction.a == 104L) // Turn new hook On/Off
                    {
                        mAction.b = loadDrawable(BaseClass.AppPreferencesHolder.getInstance().logcatHomeHook ? R.drawable.ic_hud_launcher_enable : R.drawable.ic_hud_launcher_disable);
                        subTitle = launcherStatus();
                    }

                    else if (mAction.a == 103L) // Enter custom launcher options
                    {
                        boolean enabled = BaseClass.AppPreferencesHolder.getInstance().logcatHomeHook || isCustomLauncherEnabled();
                        if (enabled)
                        {
                            mAction.b = resolveCustomLauncher().icon;
                            subTitle = loadString(R.string.active_custom_launcher) + " : " + resolveCustomLauncher().label;
                        }
                        else
                        {
                            mAction.b = loadDrawable(R.drawable.ic_hud_launcher_custom);
                            subTitle = loadString(R.string.action_custom_launcher_options_desc);
                        }
                    }
                    else continue;
                    mAction.d = subTitle;
                }
            }

            else if (action.a == 7L) startIntentSafely(appStoreIntent);
            else if (action.a == 2L) startIntentSafely(mirroringIntent);
            else if (action.a == 3L) startIntentSafely(myFireTvIntent );
            else if (action.a == 4L) startIntentSafely(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 ? appsSettingsIntent : allAppsSettingsIntent);
            else if (action.a == 5L) startIntentSafely(developerSettingsIntent);
            else if (action.a == 8L) launchWithPermission(new DisplaySoundFragment(this));
            else if (action.a == 9L) launchWithPermission(new SettingsFragment(this));
            else if (action.a == 6L) startIntentSafely(deviceControlIntent);
            else if (action.a == 1L) startIntentSafely(remotesIntent);
        }

        @Override
        public final void i0(androidx.leanback.widget.k_2 action)
        {
            // Ids 101 and 102 send fixed command names to ShellSession, and 104 and 103 open the
            // hook and custom launcher screens. V(), the label refresh and Z(W()) then run for
            // every id.
            if (action.a == 101L)  runShellCommand("ENABLE_LAUNCHER");
            else if (action.a == 102L)  runShellCommand("DISABLE_LAUNCHER");
            else if (action.a == 104L)  androidx.leanback.app.a_2.U(n(), new LauncherHookFragment(O()));
            else if (action.a == 103L)  androidx.leanback.app.a_2.U(n(), new CustomLauncherFragment(O()));

            V();
            refreshLauncherLabel();
            Z(W());
        }

        public final void launchWithPermission(androidx.leanback.app.a_2 targetFragment)
        {
            Context context = this.context;
            // Without WRITE_SECURE_SETTINGS the target screen is not opened; GET_SECURE_PERM runs
            // instead, and the item has to be chosen again afterwards.
            if (context != null && context.checkSelfPermission("android.permission.WRITE_SECURE_SETTINGS") != PackageManager.PERMISSION_GRANTED)
            {
                runShellCommand("GET_SECURE_PERM");
            }
            else androidx.leanback.app.a_2.U(n(), targetFragment);
        }

        @Override
        public final androidx.leanback.widget.j_2 d0()
        {
            return new androidx.leanback.widget.j_2()
            {
                @Override
                public final int b()
                {
                    return R.layout.guidance_layout;
                }

                @Override
                public final View a(LayoutInflater inflater, ViewGroup container, androidx.leanback.widget.j_2.a_2 guidance)
                {
                    rootView = super.a(inflater, container, guidance);
                    infoText = rootView.findViewById(R.id.guidance_opt_info);
                    descText  = rootView.findViewById(R.id.guidance_opt_des);
                    iconView  = rootView.findViewById(R.id.guidance_opt_icon);
                    return rootView;
                }
            };
        }

        @Override
        public final View c0(LayoutInflater inflater, ViewGroup container)
        {
            View v = inflater.inflate(R.layout.lb_guidedstep_background, container, false);
            v.setBackground(loadDrawable(R.drawable.bg_ftv));
            return v;
        }

        @Override
        public final void x()
        {
            D = true;
            N().finish();
        }

        public final Drawable loadDrawable(int id)
        {
            return p().getDrawable(id, null);
        }

        public final void runShellCommand(String command)
        {
            // Constructing the ShellSession is all that happens here; the object is not kept.
            new ShellSession(this, command);
        }

        public final void startIntentSafely(final Intent intent)
        {
            try
            {
                // The flags are added to the passed intent itself, so for the static intents above
                // they build up on the shared objects; adding the same flags again has no further
                // effect. Any failure to start, such as a missing activity, shows
                // err_opening_activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                T(intent);
            }  catch (Exception ex)
            {
                ex.printStackTrace();
                Toast.makeText(context, p().getString(R.string.err_opening_activity), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Screen for resolution, audio format, HDMI-CEC, navigation sounds, overscan and two optional
     * activities. Resolution and format are submenus whose child ids come from the label maps at
     * the top of MainActivity. i0 writes the chosen value into the secure setting and updates the
     * parent item's text.
     */
    public static final class DisplaySoundFragment extends androidx.leanback.app.a_2
    {
        /**
         * Items 3 and 4 are added only when these intents resolve to an activity.
         */
        public static Intent avSyncIntent =  new Intent(Intent.ACTION_MAIN) .setComponent(new ComponentName("com.amazon.avsyncslider",  "com.amazon.avsyncslider.MainActivity"));
        public static Intent homeTheaterIntent =  new Intent(Intent.ACTION_MAIN) .setComponent(new ComponentName("com.amazon.whasettings",  "com.amazon.whasettings.hometheater.HomeTheaterActivity"));
        public ArrayList<ChoiceItem> resolutionOptions;
        public ArrayList<ChoiceItem> audioFormatOptions;
        public Context context;

        /**
         * context starts as parent.l() and is replaced by the application context in a0 and by i()
         * in the guidance view.
         */
        public DisplaySoundFragment(LauncherOptionsFragment parent) { context = parent.l(); }

        /** Add a radio item to the specified actions list*/
        public static void addToggleItem(ArrayList actions, long id, String title, boolean isCurrent)
        {
            androidx.leanback.widget.k_2 action = new androidx.leanback.widget.k_2();
            action.a = id;
            action.c = title;
            action.f = null;
            action.d = null;
            action.g = null;
            action.b = null;
            action.h = 0;
            action.i = 524289;
            action.j = 524289;
            action.k = 1;
            action.l = 1;
            action.e = 112;
            action.m = 1001;
            action.n = null;
            action.f(isCurrent);
            actions.add(action);
        }

        public static void addSubmenuItem(ArrayList actions, long id, String title, String desc, ArrayList subActions)
        {
            androidx.leanback.widget.k_2 action = new androidx.leanback.widget.k_2();
            action.a = id;
            action.c = title;
            action.f = null;
            action.d = desc;
            action.g = null;
            action.b = null;
            action.h = 0;
            action.i = 524289;
            action.j = 524289;
            action.k = 1;
            action.l = 1;
            action.e = 112;
            action.m = 0;
            action.n = subActions;
            actions.add(action);
        }

        /** Reads the current HDMI resolution id, -1 when it isn't set */
        private static int currentResolution()
        {
            // Falls back to -1 when the setting does not exist. -1 is also the key of the first
            // resolutionLabels entry, so an unset value shows that label.
            int resolution = -1;
            try { resolution = Settings.Secure.getInt(BaseClass.instance.getContentResolver(), "amazon_settings_hdmi_resid"); }
            catch (Settings.SettingNotFoundException e) { e.printStackTrace(); }
            return resolution;
        }

        /** Reads the current audio format, 3 when it isn't set */
        private static int currentAudioFormat()
        {
            // Falls back to 3, the first key of audioFormatLabels, when the setting is missing.
            int format = 3;
            try { format = Settings.Secure.getInt(BaseClass.instance.getContentResolver(), "amazon_settings_audio_format_compressed_pref"); }
            catch (Settings.SettingNotFoundException e) { e.printStackTrace(); }
            return format;
        }

        @Override
        public final void C()
        {
            // Only item 2 is refreshed here, with the current overscan percentage from
            // SystemUtils, and Z receives its position in a0.
            for (androidx.leanback.widget.k_2 action : this.a0)
            {
                // overscan option in list
                if (action.a == 2L)
                {
                    action.d = loadString(R.string.action_overscan_value) + " " + SystemUtils.getOverscanOffset() + "%";
                    Z(this.a0.indexOf(action));
                }
            }
            super.C();
        }

        @Override
        public final void a0(ArrayList actions)
        {
            context = N().getApplicationContext();

            ArrayList<ChoiceItem> formatsResult = new ArrayList<>();
            // Options are copied from the maps in insertion order, and that order fixes the child
            // ids below.
            for (Map.Entry<Integer, String> item : audioFormatLabels.entrySet()) formatsResult.add(new ChoiceItem( item.getValue(), item.getKey()));
            audioFormatOptions = formatsResult;

            // resolution options
            ArrayList<ChoiceItem> resolutionsResult = new ArrayList<>();
            for (Map.Entry<Integer, String> item : resolutionLabels.entrySet())  resolutionsResult.add(new ChoiceItem( item.getValue(), item.getKey()));
            resolutionOptions = resolutionsResult;

            // build the actual resolution action list
            ArrayList<androidx.leanback.widget.k_2>  resolutionActions = new ArrayList<>();
            // Resolution children are numbered from 100 in map order: key -1 gets 100, 97 gets 101
            // and 16 gets 103. The parent item also has id 100, so i0 tells them apart by reading
            // the parent at W().
            int i = 100;
            for (ChoiceItem item : resolutionOptions)
            {
                long id = i++;
                String label = item.label;
                int value = item.value;
                boolean isCurrent = value == currentResolution();
                addToggleItem(resolutionActions, id, label, isCurrent);
            }
            String titleRes = loadString(R.string.opt_display_option_text);
            // A stored value that is missing from the map makes get return null, which
            // String.format prints as null.
            String descRes = String.format("%s : %s", loadString(R.string.opt_current_resolution), resolutionLabels.get(currentResolution()));
            addSubmenuItem(actions, 100L, titleRes, descRes, resolutionActions);

            // build the actual audio format action list
            i = 200;
            // Audio format children start at 200: key 3 is 200, 0 is 201, 1 is 202 and 4 is 203.
            ArrayList<androidx.leanback.widget.k_2>  formatOptions = new ArrayList<>();
            for (ChoiceItem item : audioFormatOptions)
            {
                long id = i++;
                String label = item.label;
                int value = item.value;
                boolean isCurrent = value == currentAudioFormat();
                addToggleItem(formatOptions, id, label, isCurrent);
            }
            String titleAudFormat = loadString(R.string.opt_surround_sound_text);
            String descAudFormat = String.format("%s : %s", loadString(R.string.opt_current_audio_format), audioFormatLabels.get(currentAudioFormat()));
            addSubmenuItem(actions, 200L, titleAudFormat, descAudFormat, formatOptions);


            // item id (0) is for HDMI-CEC toggle
            String desc = loadString(R.string.action_hdmi_cec_device_control_desc);
            addItem(actions, 0L, loadString(R.string.action_hdmi_cec_device_control), describeStatus(desc, isHdmiCecEnabled()));

            // item id (1) is for Navigation sounds toggle
            String desc2 = loadString(R.string.action_navigation_sounds);
            addItem(actions, 1L, loadString(R.string.action_navigation_sounds), describeStatus(desc2, isNavSoundsEnabled()));

            // item id (2) is for Overscan settings
            String desc3 = loadString(R.string.action_overscan_value) + " " + SystemUtils.getOverscanOffset() + "%";
            addItem(actions, 2L, loadString(R.string.action_calibrate_display), desc3);

            // item id (3) is for AVSync tuning
            if (avSyncIntent.resolveActivityInfo(N().getPackageManager(), 0) != null) addItem(actions, 3L, loadString(R.string.action_av_sync_tuning), loadString(R.string.action_av_sync_tuning_desc));

            // item id (4) is for Home theater settings
            if (homeTheaterIntent.resolveActivityInfo(N().getPackageManager(), 0) != null) addItem(actions, 4L, loadString(R.string.action_home_theatre), loadString(R.string.action_home_theatre_desc));

            k0(actions);
        }

        @Override
        public final View c0(LayoutInflater inflater, ViewGroup container)
        {
            View view = inflater.inflate(R.layout.lb_guidedstep_background, container, false);
            view.setBackground(p().getDrawable(R.drawable.bg_ftv, null));
            return view;
        }

        @Override
        public final void e0(androidx.leanback.widget.k_2 action)
        {
            // toggle HDMI CEC ,button (0)
            if (action.a == 0L)
            {
                // Each toggle writes the opposite of the current value and then reads the setting
                // again for the text, so the description shows what was actually stored.
                int value = !isHdmiCecEnabled() ? 1 : 0;
                // A missing hdmi_control_enabled value reads as off, so the first toggle writes 1.
                Settings.Global.putInt(context.getContentResolver(), "hdmi_control_enabled", value);
                action.d = describeStatus(loadString(R.string.action_hdmi_cec_device_control_desc), isHdmiCecEnabled());

            }
            // toggle system sounds , button (1)
            else if (action.a == 1L)
            {
                int value = !isNavSoundsEnabled() ? 1 : 0;
                Settings.System.putInt(context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, value);
                action.d = describeStatus(loadString(R.string.action_navigation_sounds), isNavSoundsEnabled());
            }

            // button (2)
            else if (action.a == 2L) T(new Intent(i(), OverscanActivity.class));

            // button (3)
            else if (action.a == 3L) launchIntent(avSyncIntent);

            else if (action.a == 4L) launchIntent(homeTheaterIntent);

            Z(W());
        }

        @Override
        public final void i0(androidx.leanback.widget.k_2 action)
        {
            // The parent item at W() decides the group: 100 means resolutions and 200 audio
            // formats. A failed lookup leaves 0, and nothing is written.
            int selectedId = 0;
            try {   selectedId = (int) a0.get(W()).a; }
            catch (Exception ignored) { }

            if (selectedId == 100) // if resolution option picker is triggered.
            {
                // Child id 103 gives index 3 and value 16, labelled 1080p 60Hz. The value goes
                // into the same secure setting that currentResolution reads.
                int resId = resolutionOptions.get((int) action.a - 100).value;
                Settings.Secure.putInt(context.getContentResolver(), "amazon_settings_hdmi_resid", resId);
                // The parent item's text is rewritten from resolutionLabels, and a toast reports
                // the change.
                a0.get(W()).d = String.format("%s : %s", loadString(R.string.opt_current_resolution), resolutionLabels.get(resId));
                Toast.makeText(O(), loadString(R.string.display_res_change_toast), Toast.LENGTH_SHORT).show();
            }
            else
            {
                selectedId = 0;
                try {   selectedId = (int) a0.get(W()).a; }
                catch (Exception ignored) { }

                if (selectedId == 200) // if audio format option picker is triggered
                {
                    // Child id 202 gives index 2 and format value 1, which is stored in the
                    // setting that currentAudioFormat reads.
                    int formatValue = audioFormatOptions.get((int) action.a - 200).value;
                    Settings.Secure.putInt(context.getContentResolver(), "amazon_settings_audio_format_compressed_pref", formatValue);
                    a0.get(W()).d = String.format("%s : %s", loadString(R.string.opt_current_audio_format), audioFormatLabels.get(formatValue));
                    Toast.makeText(O(), loadString(R.string.changes_applied_successfully), Toast.LENGTH_SHORT).show();
                }
            }
            Z(W());
        }

        /** Add not editable item to the specified actions list*/
        public final void addItem(ArrayList actions, long id, String title, String desc)
        {
            androidx.leanback.widget.k_2 action = new androidx.leanback.widget.k_2();
            action.a = id;
            action.c = title;
            action.f = null;
            action.d = desc;
            action.g = null;
            action.b = null;
            action.h = 0;
            action.i = 524289;
            action.j = 524289;
            action.k = 1;
            action.l = 1;
            action.e = 112;
            action.m = 0;
            action.n = null;
            actions.add(action);
        }

        public final String describeStatus(String title, boolean enabled)
        {
            return title + (enabled ? " : " + loadString(R.string.on) : " : " + loadString(R.string.off));
        }

        @Override
        public final androidx.leanback.widget.j_2 d0() {
            return new androidx.leanback.widget.j_2()
            {
                @Override
                public final int b()
                {
                    return R.layout.guidance_layout;
                }

                @Override
                public final View a(LayoutInflater inflater, ViewGroup container, androidx.leanback.widget.j_2.a_2 guidance)
                {
                    // This guidance view sets its texts and icon once, when it is created. Unlike
                    // the other screens it keeps no references to its views, so later selections
                    // leave them unchanged.
                    context = DisplaySoundFragment.this.i();
                    View root_view = super.a(inflater, container, guidance);
                    TextView infoText = root_view.findViewById(R.id.guidance_opt_info);
                    TextView descText  = root_view.findViewById(R.id.guidance_opt_des);
                    ImageView iconView  = root_view.findViewById(R.id.guidance_opt_icon);
                    infoText.setText(R.string.action_display_and_sounds);
                    descText.setText(R.string.action_display_and_sounds_desc);
                    iconView.setImageDrawable(DisplaySoundFragment.this.p().getDrawable(R.drawable.ic_hud_display_and_sound, null));
                    return root_view;
                }
            };
        }

        public final boolean isHdmiCecEnabled()
        {
            // Only a stored 1 counts as on; a missing setting throws SettingNotFoundException and
            // reads as off.
            try {   return Settings.Global.getInt(context.getContentResolver(), "hdmi_control_enabled") == 1;   }
            catch (Exception ignored)
            {
                return false;
            }
        }

        public final boolean isNavSoundsEnabled()
        {
            try {   return Settings.System.getInt(context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED) == 1;   }
            catch (Exception ignored)
            {
                return false;
            }

        }

        public final void launchIntent(Intent intent)
        {
            try
            {
                // Flags are added to the static intent objects themselves, so they build up on the
                // shared instances.
                T(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Toast.makeText(context, O().getResources().getText(R.string.err_opening_activity), Toast.LENGTH_SHORT).show();
            }
        }

        public final String loadString(int id)
        {
            return O().getResources().getString(id);
        }
    }

    /**
     * Second-level menu behind item 9 of LauncherOptionsFragment. It opens the keyboard,
     * screensaver, language, system update and PIN screens or the script list activity. Each
     * description is recomputed from live settings in refreshActions, which runs after every
     * choice and in C().
     */
    public static final class SettingsFragment extends androidx.leanback.app.a_2
    {
        public TextView infoText;
        public TextView descText;
        public ImageView iconView;
        public View rootView;
        public Context context;

        public SettingsFragment(LauncherOptionsFragment parent) { context = parent.l(); }

        public static void addItem(long id, Drawable icon, String title, String desc, ArrayList actions)
        {
            androidx.leanback.widget.k_2 action = new androidx.leanback.widget.k_2();
            action.a = id;
            action.c = title;
            action.f = null;
            action.d = desc;
            action.g = null;
            action.b = icon;
            action.h = 0;
            action.i = 524289;
            action.j = 524289;
            action.k = 1;
            action.l = 1;
            action.e = 112;
            action.m = 0;
            action.n = null;
            actions.add(action);
        }

        @Override
        public final View c0(LayoutInflater inflater, ViewGroup container)
        {
            View view = inflater.inflate(R.layout.lb_guidedstep_background, container, false);
            view.setBackground(loadDrawable(R.drawable.bg_ftv));
            return view;
        }

        @Override
        public final void d(androidx.leanback.widget.k_2 action)
        {
            // Every item here has an id from 1 to 6, so the guidance always shows the fixed
            // more-settings text and icon.
            if (action.a <= 50L)
            {
                infoText.setText(R.string.action_more_settings_text);
                descText.setText(R.string.action_more_settings_disc);
                iconView.setImageDrawable(loadDrawable(R.drawable.ic_hud_more_opt));
            }
        }

        @Override
        public final void e0(androidx.leanback.widget.k_2 action)
        {
            if (action.a == 1L) androidx.leanback.app.a_2.U(n(), new KeyboardFragment(O()));
            else if (action.a == 2L) androidx.leanback.app.a_2.U(n(), new ScreensaverFragment(O()));
            else if (action.a == 3L)
            {
                LanguageFragment languageFragment = new LanguageFragment(O());
                Context context = this.context;
                // The language screen needs CHANGE_CONFIGURATION. Without it, GET_CONFIG_PERM runs
                // and the screen is not opened; a null context skips the check.
                if (context != null && context.checkSelfPermission("android.permission.CHANGE_CONFIGURATION") != PackageManager.PERMISSION_GRANTED)
                    new ShellSession(N(), "GET_CONFIG_PERM");
                else androidx.leanback.app.a_2.U(n(), languageFragment);
            }
            else if (action.a == 4L) androidx.leanback.app.a_2.U(n(), new SystemUpdateFragment(O()));
            else if (action.a == 5L) T(new Intent(N(), AdbShellScriptsFragment.class));
            else if (action.a == 6L) androidx.leanback.app.a_2.U(n(), new PinLockFragment(O()));
            // The items are rebuilt after every choice, including one that opens another screen or
            // activity.
            refreshActions();
        }

        public final void refreshActions()
        {
            ArrayList<androidx.leanback.widget.k_2> actions = new ArrayList<>();

            // language
            addItem(3L, loadDrawable(R.drawable.ic_hud_lang), loadString(R.string.opt_system_language), String.format("%s : %s", loadString(R.string.opt_active_system_lang), Locale.getDefault().getDisplayName()), actions);

            // keyboard
            Drawable keyboardIcon = loadDrawable(R.drawable.ic_hud_keyboard);
            String keyboardTitle = loadString(R.string.opt_keyboard);
            String keyboardDesc = loadString(R.string.opt_active_system_keyboard);
            // The active keyboard label is found by matching DEFAULT_INPUT_METHOD against the
            // enabled methods. With no match the description reads <label> : null, and a null
            // default id throws from equals.
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            String currentId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            String keyboardLabel = null;
            for (InputMethodInfo info : new ArrayList<>(inputMethodManager.getEnabledInputMethodList()))
            {
                if (currentId.equals(info.getId()))
                {
                    keyboardLabel = info.loadLabel(context.getPackageManager()).toString();
                    break;
                }
            }
            addItem(1L, keyboardIcon, keyboardTitle, String.format("%s : %s", keyboardDesc, keyboardLabel), actions);

            // daydream
            addItem(2L, loadDrawable(R.drawable.ic_hud_scr_saver), loadString(R.string.opt_daydream), loadString(R.string.opt_daydream_desc), actions);

            // system updates
            Drawable updateIcon = loadDrawable(R.drawable.ic_hud_system_update);
            String updateTitle = loadString(R.string.amazon_os_updates);
            String updateStatus = loadString(R.string.system_update_status);
            // Updates count as blocked only when all three listed packages exist and are disabled.
            // One missing package throws NameNotFoundException and leaves this false, shown as
            // unblocked; SystemUpdateFragment.isOsUpdateDisabled applies the same rule.
            boolean updatesBlocked = false;
            PackageManager packageManager = N().getPackageManager();
            try
            {
                ApplicationInfo ota_updater = packageManager.getApplicationInfo("com.amazon.tv.forcedotaupdater.v2", 0);
                ApplicationInfo ota_handler_v2 = packageManager.getApplicationInfo("com.amazon.device.software.ota", 0);
                ApplicationInfo ota_handler_v1 = packageManager.getApplicationInfo("com.amazon.device.software.ota.override", 0);
                if (!ota_updater.enabled && !ota_handler_v2.enabled && !ota_handler_v1.enabled) updatesBlocked = true;
            }
            catch (PackageManager.NameNotFoundException ignored) { }
            addItem(4L, updateIcon, updateTitle, String.format("%s %s", updateStatus, loadString(updatesBlocked ? R.string.blocked : R.string.unblocked)), actions);

            // pin lock
            addItem(6L, loadDrawable(R.drawable.ic_baseline_lock_24), s(R.string.password_protect_lm), "Setup / Modify Password for Launcher Manager", actions);

            // adb commands
            addItem(5L, loadDrawable(R.drawable.ic_baseline_adb_24), loadString(R.string.adb_commands), loadString(R.string.adb_commands_desc), actions);
            // Items are added in the order language, keyboard, screensaver, updates, PIN, scripts,
            // which differs from the id order that e0 dispatches on.
            k0(actions);
        }

        @Override
        public final void C()
        {
            refreshActions();
            super.C();
        }

        @Override
        public final void a0(ArrayList actions)
        {
            context = N().getApplicationContext();
            refreshActions();
        }

        @Override
        public final androidx.leanback.widget.j_2 d0() {
            return new androidx.leanback.widget.j_2()
            {
                @Override
                public final int b()
                {
                    return R.layout.guidance_layout;
                }

                @Override
                public final View a(LayoutInflater inflater, ViewGroup container, androidx.leanback.widget.j_2.a_2 guidance)
                {
                    context = SettingsFragment.this.i();
                    rootView = super.a(inflater, container, guidance);
                    infoText = rootView.findViewById(R.id.guidance_opt_info);
                    descText  = rootView.findViewById(R.id.guidance_opt_des);
                    iconView  = rootView.findViewById(R.id.guidance_opt_icon);
                    return rootView;
                }
            };
        }

        public final Drawable loadDrawable(int id)
        {
            return p().getDrawable(id, null);
        }

        public final String loadString(int id)
        {
            return O().getResources().getString(id);
        }
    }


    /**
     * Screen for setting, changing or removing the view PIN that LauncherOptionsFragment checks
     * through SystemUtils.hasViewPin. Each choice opens a dialog on the prompt_password_editor
     * layout and attaches listener classes to its keys and buttons. The items are rebuilt from
     * hasViewPin afterwards.
     */
    public static final class PinLockFragment extends androidx.leanback.app.a_2
    {
        public TextView infoText;
        public TextView descText;
        public ImageView iconView;
        public Context context;

        public PinLockFragment(Context context)
        {
            this.context = context;
        }

        public static void addItem(ArrayList actions, long id, String title, Drawable icon)
        {
            androidx.leanback.widget.k_2 action = new androidx.leanback.widget.k_2();
            action.a = id;
            action.c = title;
            action.f = null;
            action.d = null;
            action.g = null;
            action.b = icon;
            action.h = 0;
            action.i = 524289;
            action.j = 524289;
            action.k = 1;
            action.l = 1;
            action.e = 112;
            action.m = 0;
            action.n = null;
            actions.add(action);
        }

        @Override
        public final void a0(ArrayList actions)
        {
            buildActions();
        }

        @Override
        public final androidx.leanback.widget.j_2 d0()
        {
            return new androidx.leanback.widget.j_2()
            {
                @Override
                public final int b()
                {
                    return R.layout.guidance_layout;
                }

                @Override
                public final View a(LayoutInflater inflater, ViewGroup container, androidx.leanback.widget.j_2.a_2 guidance)
                {
                    context = PinLockFragment.this.i();
                    View rootView = super.a(inflater, container, guidance);

                    infoText = rootView.findViewById(R.id.guidance_opt_info);
                    descText  = rootView.findViewById(R.id.guidance_opt_des);
                    iconView  = rootView.findViewById(R.id.guidance_opt_icon);
                    return rootView;
                }
            };
        }

        @Override
        public final void e0(androidx.leanback.widget.k_2 action)
        {
            // Id 105 reuses the editor layout for removal. The new and verify fields and their
            // prompts are hidden, and the save button is relabelled and given a
            // ShellOptionClickListener with the PIN field, the dialog and the value 3.
            if (action.a == 105L)
            {
                final View promptView = LayoutInflater.from(O()).inflate(R.layout.prompt_password_editor, null);
                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(O(), R.style.Theme_AppCompat_Dialog);
                builder.a.j = promptView;
                final androidx.appcompat.app.AlertDialog dialog = builder.a();

                final PinView pintext = promptView.findViewById(R.id.PinViewPrompt);
                final View pintextnew = promptView.findViewById(R.id.PinViewPrompt_new);
                final View pinVerify = promptView.findViewById(R.id.PinViewPrompt_verify);
                final View prompt_pin_new = promptView.findViewById(R.id.prompt_pin_new);
                final View prompt_pin_verify = promptView.findViewById(R.id.prompt_pin_verify);
                pintextnew.setVisibility(View.GONE);
                pinVerify.setVisibility(View.GONE);
                prompt_pin_new.setVisibility(View.GONE);
                prompt_pin_verify.setVisibility(View.GONE);
                final Button removeButton = promptView.findViewById(R.id.pw_save);
                removeButton.setText(R.string.str_remove);
                removeButton.setOnClickListener(new ShellOptionClickListener(this, pintext, dialog, 3));
                dialog.show();
            }
            else if (action.a == 106L)
            {
                showPinDialog(true);
            }
            else if (action.a == 107L)
            {
                showPinDialog(false);
            }
            // Runs right after the dialog is shown and before anything is entered, so it shows the
            // state from before the dialog's outcome.
            refreshPinState();
        }

        public final void showPinDialog(boolean isOld)
        {
            final View promptView = LayoutInflater.from(O()).inflate(R.layout.prompt_password_editor, null);
            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(O(), R.style.Theme_AppCompat_Dialog);
            builder.a.j = promptView;

            final PinView pintext = promptView.findViewById(R.id.PinViewPrompt);
            final PinView pintextnew = promptView.findViewById(R.id.PinViewPrompt_new);
            final PinView pinVerify = promptView.findViewById(R.id.PinViewPrompt_verify);
            final View change_pw = promptView.findViewById(R.id.pw_save);
            final View prompt_pin = promptView.findViewById(R.id.prompt_pin);

            // Changing an existing PIN keeps the old-PIN field. Setting a first PIN hides that
            // field and its prompt, leaving only the new and verify fields.
            if (isOld)
            {
                builder.a.f = false;
                pintext.setAnimationEnable(true);
                pintext.setPasswordHidden(true);
                pintext.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public final void afterTextChanged(Editable s) {}
                    @Override
                    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public final void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        // The old PIN is checked once at least four characters are entered. A
                        // mismatch only shows str_incorrect_pin; it neither clears the field nor
                        // closes the dialog.
                        if (s.length() > 3)
                        {
                            Editable text = pintext.getText();
                            Objects.requireNonNull(text);
                            if (!SystemUtils.matchesViewPin(text.toString()))
                                Toast.makeText(PinLockFragment.this.O(), PinLockFragment.this.s(R.string.str_incorrect_pin), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            else
            {
                pintext.setVisibility(View.GONE);
                prompt_pin.setVisibility(View.GONE);
            }

            builder.a.g = new PinDialogKeyListener(this, pintext, pintextnew, pinVerify);
            // Created only now, so that it takes the key listener and the cancelable flag
            final androidx.appcompat.app.AlertDialog dialog = builder.a();
            // PinChangeListener receives both new fields, isOld and the old-PIN field, so one
            // listener class serves both the change case and the first-set case.
            change_pw.setOnClickListener(new PinChangeListener(this, pintextnew, pinVerify, isOld, pintext, dialog));
            dialog.show();
        }

        public final void buildActions()
        {
            ArrayList<androidx.leanback.widget.k_2> actions = new ArrayList<>();
            Drawable icon = loadDrawable(R.drawable.ic_baseline_lock_24);
            String title = s(R.string.password_protect_lm);
            int option = (0x70 & ~8 | 8) & ~0x20 | 0; // header row flags
            androidx.leanback.widget.k_2 headerAction = new androidx.leanback.widget.k_2();
            headerAction.a = 0L;
            headerAction.c = title;
            headerAction.f = null;
            headerAction.d = null;
            headerAction.g = null;
            headerAction.b = icon;
            headerAction.h = 0;
            headerAction.i = 524289;
            headerAction.j = 524289;
            headerAction.k = 1;
            headerAction.l = 1;
            headerAction.e = option;
            headerAction.m = 0;
            headerAction.n = null;
            actions.add(headerAction);

            long id;
            String rowTitle;
            int rowIcon;
            // With a PIN set, the list offers remove (105) and change (106); without one, it
            // offers only enable (107).
            if (SystemUtils.hasViewPin())
            {
                addItem(actions, 105L,  s(R.string.str_remove_pin_lock), p().getDrawable(R.drawable.ic_hud_disable, null));
                id = 106L;
                rowTitle = s(R.string.str_change_pin);
                rowIcon = R.drawable.ic_hud_launcher_custom;
            }
            else
            {
                id = 107L;
                rowTitle =  s(R.string.str_enable_pin_lock);
                rowIcon = R.drawable.ic_hud_enable;
            }
            addItem(actions, id, rowTitle, p().getDrawable(rowIcon, null));
            k0(actions);
        }

        public final void refreshPinState()
        {
            // hasViewPin is read once per view property. The icon is tinted green when locked and
            // red when unlocked, using MULTIPLY.
            iconView.setImageDrawable(loadDrawable(SystemUtils.hasViewPin() ? R.drawable.ic_baseline_lock_24 : R.drawable.ic_baseline_lock_open_24));
            iconView.setColorFilter(context.getColor(SystemUtils.hasViewPin() ? R.color.green : R.color.red), PorterDuff.Mode.MULTIPLY);
            infoText.setText(R.string.password_protect_lm);
            // The description label reuses the system_update_status string, followed by locked or
            // unlocked.
            descText.setText(String.format("%s %s",  loadString(R.string.system_update_status), loadString(SystemUtils.hasViewPin() ? R.string.locked :  R.string.unlocked)));
            buildActions();
        }

        @Override
        public final View c0(LayoutInflater inflater, ViewGroup container)
        {
            View v = inflater.inflate(R.layout.lb_guidedstep_background, container, false);
            v.setBackground(p().getDrawable(R.drawable.bg_ftv, null));
            return v;
        }

        public final Drawable loadDrawable(int id)
        {
            return p().getDrawable(id, null);
        }

        public final String loadString(int id)
        {
            return O().getResources().getString(id);

        }

        @Override
        public final void C() {
            super.C();
            // The guidance views must already exist, because refreshPinState writes to them
            // without checks.
            refreshPinState();
        }
    }

    /**
     * Screen with two items that send ENABLE_OS_UPDATES or DISABLE_OS_UPDATES to ShellSession. Its
     * guidance shows whether the three packages checked in isOsUpdateDisabled are all disabled.
     */
    public static final class SystemUpdateFragment extends androidx.leanback.app.a_2
    {
        public TextView infoText;
        public TextView descText;
        public ImageView iconView;
        public Context context;

        /**
         * @param context Context provided by the activity to allow easy access to resources and application context.
         */
        public SystemUpdateFragment(Context context)
        {
            this.context = context;
        }

        public static void addItem(long id, Drawable icon, String title, String desc, ArrayList actions)
        {
            androidx.leanback.widget.k_2 action = new androidx.leanback.widget.k_2();
            action.a = id;
            action.c = title;
            action.f = null;
            action.d = desc;
            action.g = null;
            action.b = icon;
            action.h = 0;
            action.i = 524289;
            action.j = 524289;
            action.k = 1;
            action.l = 1;
            action.e = 112;
            action.m = 0;
            action.n = null;
            actions.add(action);
        }

        @Override
        public final androidx.leanback.widget.j_2 d0()
        {
            return new androidx.leanback.widget.j_2()
            {
                @Override
                public final int b()
                {
                    return R.layout.guidance_layout;
                }

                @Override
                public final View a(LayoutInflater inflater, ViewGroup container, androidx.leanback.widget.j_2.a_2 guidance)
                {
                    context = SystemUpdateFragment.this.i();
                    View rootView = super.a(inflater, container, guidance);

                    infoText = rootView.findViewById(R.id.guidance_opt_info);
                    descText = rootView.findViewById(R.id.guidance_opt_des);
                    iconView = rootView.findViewById(R.id.guidance_opt_icon);
                    return rootView;
                }
            };
        }

        @Override
        public final void a0(ArrayList actions)
        {
            Drawable icon = loadDrawable(R.drawable.ic_hud_system_update);
            String title = loadString(R.string.system_update_options);
            int option = (0x70 & ~8 | 8) & ~0x20 | 0; // header row flags

            androidx.leanback.widget.k_2 headerAction = new androidx.leanback.widget.k_2();
            headerAction.a = 0L;
            headerAction.c = title;
            headerAction.f = null;
            headerAction.d = null;
            headerAction.g = null;
            headerAction.b = icon;
            headerAction.h = 0;
            headerAction.i = 524289;
            headerAction.j = 524289;
            headerAction.k = 1;
            headerAction.l = 1;
            headerAction.e = option;
            headerAction.m = 0;
            headerAction.n = null;
            actions.add(headerAction);

            String titleEnable = loadString(R.string.enable_system_update_text);
            String subTitleEnable = loadString(R.string.enable_system_update_desc);
            addItem(101L, p().getDrawable(R.drawable.ic_hud_enable, null), titleEnable, subTitleEnable, actions);

            String titleDisable = loadString(R.string.disable_system_update_text);
            String subTitleDisable = loadString(R.string.disable_system_update_desc);
            addItem(102L, p().getDrawable(R.drawable.ic_hud_disable, null), titleDisable, subTitleDisable, actions);

        }

        @Override
        public final View c0(LayoutInflater inflater, ViewGroup container)
        {
            View view = inflater.inflate(R.layout.lb_guidedstep_background, container, false);
            view.setBackground(p().getDrawable(R.drawable.bg_ftv, null));
            return view;
        }


        @Override
        public final void e0(androidx.leanback.widget.k_2 action)
        {
            String command;
            // Any id other than 101 selects the disable command, not only 102.
            boolean disable = action.a != 101L;
            if (disable) command = "DISABLE_OS_UPDATES";
            else command = "ENABLE_OS_UPDATES";

            new ShellSession( this, command );
            // The state is read right after the ShellSession object is constructed, so it shows
            // the package state as of that moment.
            refreshState();
        }

        public final void refreshState()
        {
            // isOsUpdateDisabled is queried three times, once for each view property.
            iconView.setImageDrawable(loadDrawable(isOsUpdateDisabled() ? R.drawable.ic_hud_disable : R.drawable.ic_hud_enable));
            iconView.setColorFilter(context.getColor(isOsUpdateDisabled() ? R.color.red : R.color.green), PorterDuff.Mode.MULTIPLY);
            infoText.setText(loadString(R.string.amazon_os_updates));
            descText.setText(String.format("%s %s",  loadString(R.string.system_update_status), loadString(isOsUpdateDisabled() ?  R.string.blocked : R.string.unblocked)));
        }

        @Override
        public final void C()
        {
            super.C();
            refreshState();
        }

        public final boolean isOsUpdateDisabled()
        {
            PackageManager packageManager = N().getPackageManager();
            try
            {
                ApplicationInfo ota_updater = packageManager.getApplicationInfo("com.amazon.tv.forcedotaupdater.v2", 0);
                ApplicationInfo ota_handler_v2 = packageManager.getApplicationInfo("com.amazon.device.software.ota", 0);
                ApplicationInfo ota_handler_v1 = packageManager.getApplicationInfo("com.amazon.device.software.ota.override", 0);
                // Returns true only when all three packages exist with enabled set to false; if
                // any package is missing, the catch returns false.
                return !ota_updater.enabled && !ota_handler_v2.enabled && !ota_handler_v1.enabled;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                return false;
            }
        }

        public final Drawable loadDrawable(int id)
        {
            return p().getDrawable(id, null);

        }

        public final String loadString(int id)
        {
            return O().getResources().getString(id);
        }
    }

    /**
     * Activity that lists the stored shell scripts from FRScriptDbHelper in a ListView. Its menu
     * adds a script through the editor dialog, deletes every script, or pins a shortcut to this
     * list. Item clicks and long clicks go to listener classes that receive this activity.
     */
    public static class AdbShellScriptsFragment extends e.d
    {
        public FRScriptDbHelper database;
        public ShellScriptAdapter adapter;

        @Override
        public final boolean onOptionsItemSelected(MenuItem item)
        {
            if (item.getItemId() == R.id.menu_add)
            {
                showEditor(null);
            }
            else if (item.getItemId() == R.id.menu_remove)
            {
                // remove all scripts and reset the id counter
                SQLiteDatabase writableDatabase = database.getWritableDatabase();
                // Deleting every row and then resetting the shell_data entry in SQLITE_SEQUENCE
                // makes the next AUTOINCREMENT id start at 1 again. The database is closed and the
                // adapter cleared so the list matches the empty table.
                writableDatabase.delete("shell_data", null, null);
                writableDatabase.execSQL("UPDATE SQLITE_SEQUENCE SET SEQ=0 WHERE NAME='shell_data'");
                writableDatabase.close();
                adapter.clear();
            }
            else if (item.getItemId() == R.id.menu_shortcut)
            {
                Toast.makeText(getApplicationContext(), getString(R.string.creating_shortcut), Toast.LENGTH_SHORT).show();
                // API 26 and later request a pinned shortcut with the fixed id LM_WOLF_ADB_LIST.
                // Its intent is this activity's own launch intent with the CREATE_SHORTCUT action;
                // setAction changes the object returned by getIntent() itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    getApplicationContext().getSystemService(ShortcutManager.class).requestPinShortcut(
                            new ShortcutInfo.Builder(getApplicationContext(), "LM_WOLF_ADB_LIST")
                                    .setShortLabel(getString(R.string.str_launcher_shortcut_label))
                                    .setLongLabel(getString(R.string.str_launcher_shortcut_label))
                                    .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher)))
                                    .setIntent(getIntent().setAction("android.intent.action.CREATE_SHORTCUT")).build(), null);
                }
                else
                {
                    // Older releases use the launcher install broadcast. Its intent targets
                    // Retainer with ACTION_MAIN and no extras, and Retainer answers that by
                    // opening this activity; duplicate is set to false.
                    getApplicationContext().sendBroadcast(new Intent()
                            .putExtra("android.intent.extra.shortcut.INTENT", new Intent(getApplicationContext(), Retainer.class).setAction(Intent.ACTION_MAIN))
                            .putExtra("android.intent.extra.shortcut.NAME", getString(R.string.str_launcher_shortcut_label))
                            .putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher))
                            .setAction("com.android.launcher.action.INSTALL_SHORTCUT").putExtra("duplicate", false));
                }
            }
            return super.onOptionsItemSelected(item);
        }

        public final void showEditor(ShellScript script)
        {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
            View view = getLayoutInflater().inflate(R.layout.list_item_edit, null);
            EditText nameText = view.findViewById(R.id.lv_item_name);
            EditText commandText = view.findViewById(R.id.lv_item_command);
            CheckBox execBox = view.findViewById(R.id.lv_item_exec_cb);
            View saveButton = view.findViewById(R.id.lv_edit_save);
            View cancelButton = view.findViewById(R.id.lv_edit_cancel);
            // A null script opens an empty editor for a new entry. Otherwise the fields are filled
            // and the cursor is placed at the end of each text. The save listener receives the
            // same script reference, null included.
            if (script != null)
            {
                nameText.setText(script.label);
                nameText.setSelection(nameText.getText().length());
                commandText.setText(script.command);
                commandText.setSelection(commandText.getText().length());
                execBox.setChecked(script.execOnBoot);
            }
            builder.a.j = view;
            androidx.appcompat.app.AlertDialog dialog = builder.a();
            saveButton.setOnClickListener(new ShellScriptSaveListener(this, script, nameText, commandText, execBox, dialog));
            // Cancel only dismisses the dialog through DialogDismissListener; nothing is saved.
            cancelButton.setOnClickListener(new DialogDismissListener(dialog));
            dialog.show();
        }

        @Override
        public final void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // The theme is set after super.onCreate but before setContentView, so the layout
            // inflates with the dark overlay.
            setTheme(R.style.ThemeOverlay_AppCompat_Dark);
            setContentView(R.layout.activity_adb_script);
            e.a_2 actionBar = q();
            Objects.requireNonNull(actionBar);
            // The title becomes <activity title> (<list label>); requireNonNull above fails if q()
            // returns null.
            actionBar.c(String.format("%s (%s)", getTitle().toString(), getString(R.string.str_adb_commands_list)));
            this.database = new FRScriptDbHelper(getApplicationContext());
            ListView listView = findViewById(R.id.adb_listView);
            // The adapter starts with the scripts read once here; later changes reach the list
            // through the adapter and the listeners.
            adapter = new ShellScriptAdapter(this, this.database.getScripts());
            listView.setOnItemClickListener(new ShellScriptClickListener(this));
            listView.setOnItemLongClickListener(new ShellScriptLongClickListener(this));
            listView.setAdapter(adapter);
        }

        @Override
        public final boolean onCreateOptionsMenu(Menu menu)
        {
            getMenuInflater().inflate(R.menu.adb_script_options, menu);
            return super.onCreateOptionsMenu(menu);
        }

        @Override
        public final void onPause()
        {
            super.onPause();
            // finishAffinity on pause finishes this activity and the activities below it in the
            // task that share its affinity, whenever it leaves the foreground.
            finishAffinity();
        }
    }

    /**
     * Screen for the hook preferences: the home-button hook, the ADB option, the trigger key and
     * four shortcut buttons, each linked to an installed launcher activity. Values live in
     * AppPreferencesHolder fields and preferences. e0 toggles the three switches, and i0 saves
     * submenu choices after reading the parent item at W() to learn which group a child belongs
     * to.
     */
    public static final class LauncherHookFragment extends androidx.leanback.app.a_2
    {
        public TextView infoText;
        public TextView descText;
        public ImageView iconView;
        /**
         * Key order of hookMap when the list was built; i0 indexes it with the child id minus 100.
         */
        public ArrayList<String> triggerNames;
        public ArrayList<AppEntry> launchers;
        public ArrayList<androidx.leanback.widget.k_2> shortcut1Actions;
        public ArrayList<androidx.leanback.widget.k_2> shortcut2Actions;
        public ArrayList<androidx.leanback.widget.k_2> shortcut3Actions;
        public ArrayList<androidx.leanback.widget.k_2> shortcut4Actions;
        public ArrayList<androidx.leanback.widget.k_2> triggerActions;

        public LauncherHookFragment(Context context) { }

        public static void addSubmenuItem(ArrayList actions, long id, String title, String desc, Drawable icon, List subActions)
        {
            androidx.leanback.widget.k_2 action = new androidx.leanback.widget.k_2();
            action.a = id;
            action.c = title;
            action.f = null;
            action.d = desc;
            action.g = null;
            action.b = icon;
            action.h = 0;
            action.i = 524289;
            action.j = 524289;
            action.k = 1;
            action.l = 1;
            action.e = 112;
            action.m = 0;
            action.n = subActions;
            actions.add(action);
        }

        public static void addRadioItem(List actions, long id, String title, Drawable icon, boolean checked)
        {
            androidx.leanback.widget.k_2 action = new androidx.leanback.widget.k_2();
            action.a = id;
            action.c = title;
            action.f = null;
            action.d = null;
            action.g = null;
            action.b = icon;
            action.h = 0;
            action.i = 524289;
            action.j = 524289;
            action.k = 1;
            action.l = 1;
            action.e = 112;
            action.m = 1;
            action.n = null;
            action.f(checked);
            actions.add(action);
        }

        public static String describeShortcut(String packageName)
        {
            // Returns State : Disabled for this app's own package name; otherwise it returns
            // Selected App: followed by the resolved label.
            return packageName.equals(BaseClass.instance.getPackageName()) ? "State : Disabled"
                    : "Selected App: " + resolveApp(packageName).label;
        }

        public static AppEntry resolveApp(String packageName)
        {
            // Resolves the package's launcher activity with flags 0 and wraps the result in a new
            // AppEntry on each call.
            return new AppEntry(BaseClass.AppResources.packageManager().resolveActivity(new Intent().setPackage(packageName).addCategory(Intent.CATEGORY_LAUNCHER), 0));
        }

        @Override
        public final void a0(ArrayList actions)
        {
            BaseClass.AppPreferencesHolder.getInstance();
            // Trigger rows follow the key order of hookMap. i0(...) checks each name against
            // triggerNameAt(index) before saving, so both orders must agree.
            triggerNames = new ArrayList<>(BaseClass.AppPreferencesHolder.hookMap.keySet());
            // launchers is kept for i0, which maps child ids back into this same list.
            launchers = SystemUtils.getLauncherActivities();
            shortcut1Actions = new ArrayList<>();
            shortcut2Actions = new ArrayList<>();
            shortcut3Actions = new ArrayList<>();
            shortcut4Actions = new ArrayList<>();
            triggerActions = new ArrayList<>();

            androidx.leanback.widget.k_2 homeHeader = new androidx.leanback.widget.k_2();
            homeHeader.a = 0L;
            homeHeader.c = "Home Button";
            homeHeader.f = null;
            homeHeader.d = null;
            homeHeader.g = null;
            homeHeader.b = null;
            homeHeader.h = 0;
            homeHeader.i = 524289;
            homeHeader.j = 524289;
            homeHeader.k = 1;
            homeHeader.l = 1;
            // Headers here set 88 directly, the same value the flag expression in the other
            // screens evaluates to.
            homeHeader.e = 88;
            homeHeader.m = 0;
            homeHeader.n = null;
            actions.add(homeHeader);

            String homeHookStatus = describeStatus("Home Button Hook", BaseClass.AppPreferencesHolder.getInstance().logcatHomeHook);
            int homeHookIcon = BaseClass.AppPreferencesHolder.getInstance().logcatHomeHook ? R.drawable.ic_hud_launcher_enable : R.drawable.ic_hud_launcher_disable;
            addItem(1L, p().getDrawable(homeHookIcon, null), "Home Button Hook", homeHookStatus, actions);

            String adbHookStatus = describeStatus("Hook State", BaseClass.AppPreferencesHolder.getInstance().adbHomeHook);
            int adbHookIcon = BaseClass.AppPreferencesHolder.getInstance().adbHomeHook ? R.drawable.ic_hud_launcher_enable : R.drawable.ic_hud_launcher_disable;
            addItem(2L, p().getDrawable(adbHookIcon, null), "Use ADB for Home", adbHookStatus, actions);

            // Trigger children are numbered from 100 in key order, the same number as the
            // submenu's own id; i0 reads the parent at W() to tell them apart.
            int id = 100;
            for (String name : triggerNames)
            {
                BaseClass.AppPreferencesHolder.getInstance();
                // A child is marked checked when its name equals the static selectedTrigger
                // exactly.
                addRadioItem(triggerActions, id, name, null, name.equals(BaseClass.AppPreferencesHolder.selectedTrigger));
                id++;
            }
            BaseClass.AppPreferencesHolder.getInstance();
            addSubmenuItem(actions, 100L, "Trigger Key", "Selected Trigger : " + BaseClass.AppPreferencesHolder.selectedTrigger, null, triggerActions);

            androidx.leanback.widget.k_2 shortcutHeader = new androidx.leanback.widget.k_2();
            shortcutHeader.a = 0L;
            shortcutHeader.c = "Shortcut Buttons";
            shortcutHeader.f = null;
            shortcutHeader.d = null;
            shortcutHeader.g = null;
            shortcutHeader.b = null;
            shortcutHeader.h = 0;
            shortcutHeader.i = 524289;
            shortcutHeader.j = 524289;
            shortcutHeader.k = 1;
            shortcutHeader.l = 1;
            shortcutHeader.e = 88;
            shortcutHeader.m = 0;
            shortcutHeader.n = null;
            actions.add(shortcutHeader);

            String shortcutHookStatus = describeStatus("Hook State", BaseClass.AppPreferencesHolder.getInstance().shortcutHook);
            int shortcutHookIcon = BaseClass.AppPreferencesHolder.getInstance().shortcutHook ? R.drawable.ic_hud_launcher_enable : R.drawable.ic_hud_launcher_disable;
            addItem(3L, p().getDrawable(shortcutHookIcon, null), "Shortcut Button Hook", shortcutHookStatus, actions);

            // Each shortcut group numbers its children from its own base, 2000 apart: the third
            // launcher is 10002 in button 1 and 12002 in button 2. The ranges stay distinct while
            // there are fewer than 2000 launchers.
            int id1 = 10000;
            for (AppEntry app : launchers)
            {
                addRadioItem(shortcut1Actions, id1, app.label, app.icon, app.packageName.equals(BaseClass.AppPreferencesHolder.getInstance().shortcutApp1));
                id1++;
            }
            // The submenu text comes from describeShortcut and the icon from shortcutIcon; both
            // show a disabled state when the stored package is this app's own.
            addSubmenuItem(actions, 10000L, "Shortcut Button 1 (Top Right)", describeShortcut(BaseClass.AppPreferencesHolder.getInstance().shortcutApp1), shortcutIcon(BaseClass.AppPreferencesHolder.getInstance().shortcutApp1), shortcut1Actions);

            int id2 = 12000;
            for (AppEntry app : launchers)
            {
                addRadioItem(shortcut2Actions, id2, app.label, app.icon, app.packageName.equals(BaseClass.AppPreferencesHolder.getInstance().shortcutApp2));
                id2++;
            }
            addSubmenuItem(actions, 12000L, "Shortcut Button 2 (Top Left)", describeShortcut(BaseClass.AppPreferencesHolder.getInstance().shortcutApp2), shortcutIcon(BaseClass.AppPreferencesHolder.getInstance().shortcutApp2), shortcut2Actions);

            int id3 = 14000;
            for (AppEntry app : launchers)
            {
                addRadioItem(shortcut3Actions, id3, app.label, app.icon, app.packageName.equals(BaseClass.AppPreferencesHolder.getInstance().shortcutApp3));
                id3++;
            }
            addSubmenuItem(actions, 14000L, "Shortcut Button 3 (Bottom Left)", describeShortcut(BaseClass.AppPreferencesHolder.getInstance().shortcutApp3), shortcutIcon(BaseClass.AppPreferencesHolder.getInstance().shortcutApp3), shortcut3Actions);

            int id4 = 16000;
            for (AppEntry app : launchers)
            {
                addRadioItem(shortcut4Actions, id4, app.label, app.icon, app.packageName.equals(BaseClass.AppPreferencesHolder.getInstance().shortcutApp4));
                id4++;
            }
            addSubmenuItem(actions, 16000L, "Shortcut Button 4 (Bottom Right)", describeShortcut(BaseClass.AppPreferencesHolder.getInstance().shortcutApp4), shortcutIcon(BaseClass.AppPreferencesHolder.getInstance().shortcutApp4), shortcut4Actions);
            k0(actions);
        }

        @Override
        public final void e0(androidx.leanback.widget.k_2 action)
        {
            int enabledIcon = R.drawable.ic_hud_launcher_enable;
            if (action.a == 1L)
            {
                // The home hook needs both WRITE_SECURE_SETTINGS and READ_LOGS. If either is
                // missing, SETUP_LMHK runs and the preference is left unchanged.
                if (O().checkSelfPermission("android.permission.WRITE_SECURE_SETTINGS") == PackageManager.PERMISSION_GRANTED
                        && O().checkSelfPermission("android.permission.READ_LOGS") == PackageManager.PERMISSION_GRANTED)
                {
                    boolean enabled = !BaseClass.AppPreferencesHolder.getInstance().logcatHomeHook;
                    BaseClass.AppPreferencesHolder preferences = BaseClass.AppPreferencesHolder.getInstance();
                    preferences.logcatHomeHook = enabled;
                    // Saved under LM_LOGCAT_HOME_HOOK. The item text switches to the Hook State
                    // label, and refreshGuidance updates the handler status shown in the guidance.
                    preferences.putBoolean("LM_LOGCAT_HOME_HOOK", enabled);
                    int icon = !BaseClass.AppPreferencesHolder.getInstance().logcatHomeHook ? R.drawable.ic_hud_launcher_disable : enabledIcon;
                    action.b = p().getDrawable(icon, null);
                    action.d = describeStatus("Hook State", BaseClass.AppPreferencesHolder.getInstance().logcatHomeHook);
                    Z((int) action.a);
                    refreshGuidance();
                }
                else new ShellSession(N(), "SETUP_LMHK");
            }
            else if (action.a == 2L)
            {
                // The ADB option needs the same two permissions and runs the same setup command
                // when either is missing.
                if (O().checkSelfPermission("android.permission.WRITE_SECURE_SETTINGS") == PackageManager.PERMISSION_GRANTED
                        && O().checkSelfPermission("android.permission.READ_LOGS") == PackageManager.PERMISSION_GRANTED)
                {
                    boolean enabled = !BaseClass.AppPreferencesHolder.getInstance().adbHomeHook;
                    BaseClass.AppPreferencesHolder preferences = BaseClass.AppPreferencesHolder.getInstance();
                    preferences.adbHomeHook = enabled;
                    preferences.putBoolean("LM_USE_ADB_HOME_HOOK", enabled);
                    int icon = !BaseClass.AppPreferencesHolder.getInstance().adbHomeHook ? R.drawable.ic_hud_launcher_disable : enabledIcon;
                    action.b = p().getDrawable(icon, null);
                    action.d = describeStatus("Hook State", BaseClass.AppPreferencesHolder.getInstance().adbHomeHook);
                    Z((int) action.a);
                }
                else new ShellSession(N(), "SETUP_LMHK");
            }
            else if (action.a == 3L)
            {
                // The shortcut hook toggles without a permission check and is saved under
                // LM_USE_LOGCAT_SHORTCUT_HOOK.
                boolean enabled = !BaseClass.AppPreferencesHolder.getInstance().shortcutHook;
                BaseClass.AppPreferencesHolder preferences = BaseClass.AppPreferencesHolder.getInstance();
                preferences.shortcutHook = enabled;
                preferences.putBoolean("LM_USE_LOGCAT_SHORTCUT_HOOK", enabled);
                int icon = !BaseClass.AppPreferencesHolder.getInstance().shortcutHook ? R.drawable.ic_hud_launcher_disable : enabledIcon;
                action.b = p().getDrawable(icon, null);
                action.d = describeStatus("Hook State", BaseClass.AppPreferencesHolder.getInstance().shortcutHook);
                Z((int) action.a);
            }
            Z(W());
        }

        @Override
        public final void i0(androidx.leanback.widget.k_2 action)
        {
            if (selectedGroupId() == 100)
            {
                // Child id 102 gives index 2. The choice is saved only if triggerNames[2] equals
                // triggerNameAt(2) ignoring case; otherwise the stored trigger is unchanged, but
                // the parent text below is still refreshed.
                int index = (int) (action.a - 100L);
                androidx.leanback.widget.k_2 groupAction = a0.get(W());
                String name = triggerNames.get(index);
                BaseClass.AppPreferencesHolder preferences = BaseClass.AppPreferencesHolder.getInstance();
                if (name.equalsIgnoreCase(BaseClass.AppPreferencesHolder.triggerNameAt(index)))
                {
                    SharedPreferences.Editor editor = preferences.prefs.edit();
                    // The index is persisted with apply(), which writes asynchronously. The static
                    // selectedTrigger and triggerApp are set right after from the same index.
                    editor.putInt("LM_TRIGGER_METHOD", index);
                    editor.apply();
                    String selected = BaseClass.AppPreferencesHolder.selectedTrigger = BaseClass.AppPreferencesHolder.triggerNameAt(index);
                    BaseClass.AppPreferencesHolder.triggerApp = BaseClass.AppPreferencesHolder.hookMap.get(selected);
                }
                BaseClass.AppPreferencesHolder.getInstance();
                groupAction.d = "Selected Trigger : " + BaseClass.AppPreferencesHolder.selectedTrigger;
            }
            else
            {
                AppEntry app;
                if (selectedGroupId() == 10000)
                {
                    // Child id 10003 maps to launchers index 3. The package is set in the holder
                    // field and written under LM_LOGCAT_SHORTCUT1_APP in one expression, and the
                    // parent item's icon and text are refreshed.
                    app = launchers.get((int) action.a - 10000);
                    BaseClass.AppPreferencesHolder preferences = BaseClass.AppPreferencesHolder.getInstance();
                    preferences.putString("LM_LOGCAT_SHORTCUT1_APP", preferences.shortcutApp1 = app.packageName);
                    a0.get(W()).b = shortcutIcon(app.packageName);
                    a0.get(W()).d = describeShortcut(app.packageName);
                }
                else if (selectedGroupId() == 12000)
                {
                    app = launchers.get((int) action.a - 12000);
                    BaseClass.AppPreferencesHolder preferences = BaseClass.AppPreferencesHolder.getInstance();
                    preferences.putString("LM_LOGCAT_SHORTCUT2_APP", preferences.shortcutApp2 = app.packageName);
                    a0.get(W()).b = shortcutIcon(app.packageName);
                    a0.get(W()).d = describeShortcut(app.packageName);
                }
                else if (selectedGroupId() == 14000)
                {
                    app = launchers.get((int) action.a - 14000);
                    BaseClass.AppPreferencesHolder preferences = BaseClass.AppPreferencesHolder.getInstance();
                    preferences.putString("LM_LOGCAT_SHORTCUT3_APP", preferences.shortcutApp3 = app.packageName);
                    a0.get(W()).b = shortcutIcon(app.packageName);
                    a0.get(W()).d = describeShortcut(app.packageName);
                }
                else if (selectedGroupId() == 16000)
                {
                    app = launchers.get((int) action.a - 16000);
                    BaseClass.AppPreferencesHolder preferences = BaseClass.AppPreferencesHolder.getInstance();
                    preferences.putString("LM_LOGCAT_SHORTCUT4_APP", preferences.shortcutApp4 = app.packageName);
                    a0.get(W()).b = shortcutIcon(app.packageName);
                    a0.get(W()).d = describeShortcut(app.packageName);
                }
            }
            Z(W());
        }

        public final void addItem(long id, Drawable icon, String title, String desc, ArrayList actions)
        {
            androidx.leanback.widget.k_2 action = new androidx.leanback.widget.k_2();
            action.a = id;
            action.c = title;
            action.f = null;
            action.d = desc;
            action.g = null;
            action.b = icon;
            action.h = 0;
            action.i = 524289;
            action.j = 524289;
            action.k = 1;
            action.l = 1;
            action.e = 112;
            action.m = 0;
            action.n = null;
            actions.add(action);
        }

        public final String describeStatus(String title, boolean status)
        {
            return title + (status ? " : " + BaseClass.AppResources.getStringById(R.string.on) : " : " + BaseClass.AppResources.getStringById(R.string.off));
        }

        /** Id of the currently selected top-level action, 0 if none */
        public final int selectedGroupId()
        {
            // Returns 0 when the lookup at W() throws, for example for a position outside a0; 0
            // matches no group in i0.
            long id;
            try
            {
                id = a0.get(W()).a;
            }
            catch (Exception e)
            {
                return 0;
            }
            return (int) id;
        }

        public final Drawable shortcutIcon(String packageName)
        {
            // This app's own package marks an unset shortcut and gets the disabled icon; any other
            // package is resolved for its launcher icon.
            return packageName.equals(O().getPackageName())
                    ? p().getDrawable(R.drawable.ic_hud_launcher_disable, null) : resolveApp(packageName).icon;
        }

        public final void refreshGuidance()
        {
            // The guidance always describes the chosen launcher and the home hook state, whichever
            // item is selected, because d calls this for every item.
            AppEntry app = resolveApp(BaseClass.AppPreferencesHolder.getInstance().chosenLauncher);
            Drawable icon = app.icon;
            iconView.setImageDrawable(icon == null ? p().getDrawable(R.drawable.ic_hud_launcher, null) : icon);
            boolean hookEnabled = BaseClass.AppPreferencesHolder.getInstance().logcatHomeHook;
            infoText.setText(BaseClass.AppResources.getStringById(R.string.lm_handler_status)
                    + (hookEnabled ? " : " + BaseClass.AppResources.getStringById(R.string.active) : " : " + BaseClass.AppResources.getStringById(R.string.inactive)));
            descText.setText(BaseClass.AppResources.getStringById(R.string.active_custom_launcher) + " : " + app.label);
        }

        @Override
        public final void d(androidx.leanback.widget.k_2 action)
        {
            refreshGuidance();
        }

        @Override
        public final androidx.leanback.widget.j_2 d0()
        {
            return new androidx.leanback.widget.j_2()
            {
                @Override
                public final int b()
                {
                    return R.layout.guidance_layout;
                }

                @Override
                public final View a(LayoutInflater inflater, ViewGroup container, androidx.leanback.widget.j_2.a_2 guidance)
                {
                    LauncherHookFragment.this.i();
                    View rootView = super.a(inflater, container, guidance);
                    infoText = rootView.findViewById(R.id.guidance_opt_info);
                    descText = rootView.findViewById(R.id.guidance_opt_des);
                    iconView = rootView.findViewById(R.id.guidance_opt_icon);
                    return rootView;
                }
            };
        }
    }
}
