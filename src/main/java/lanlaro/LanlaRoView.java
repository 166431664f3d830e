/*
 * Builds the main Swing window of an APK builder and runs its build from there. The constructor
 * connects a TaskMonitor to the status bar so background tasks drive the busy icon, the progress
 * bar and the message text. It then gives the two text areas to LanlaRoApp, resolves the Installer
 * res folder and the Android SDK paths, and reads LanlaRoApp.packageDebugFlag to decide whether to
 * start the build at once or wait for the buttons. The build task runs a fixed chain of
 * BuilderUtils steps and stops at the first failure. It ends with debug signing, or it opens the
 * sign dialog, whose fields the sign task later reads.
 */
package lanlaro;

import static lanlaro.LanlaRoApp.consoleOut;
import static lanlaro.LanlaRoApp.errorOut;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.text.DefaultCaret;

import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;
import org.jdesktop.application.TaskMonitor;

/**
 * The application's main frame.
 */
public class LanlaRoView extends FrameView implements ActionListener  {

    public LanlaRoView(SingleFrameApplication app) {
        super(app);

        // The generated components must exist before the status bar code below, because it sets
        // icons and visibility on statusAnimationLabel and progressBar.
        initComponents();

        // status bar initialization - message timeout, idle icon and busy animation, etc
        ResourceMap resourceMap = getResourceMap();
        // Read from the resource map as a Timer delay in milliseconds: each status message stays
        // visible this long before the timer clears it.
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        messageTimer = new Timer(messageTimeout, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                statusMessageLabel.setText("");
            }
        });
        // A one-shot timer, so a message is cleared once and not again every timeout period.
        messageTimer.setRepeats(false);
        // The frame delay for the busy animation; each tick shows the next of the busyIcons loaded
        // below.
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        // Fills every slot of the busyIcons array from the keys StatusBar.busyIcons[0], [1] and so
        // on, so the array length sets how many keys must exist.
        for (int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Steps through the icons in a loop: with 15 icons, index 14 goes to (14 + 1) % 15
                // = 0 and the animation starts over.
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
            }
        });
        // The idle icon shows whenever no task is running; the progress bar stays hidden until a
        // task reports "started" or "progress".
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
        statusAnimationLabel.setIcon(idleIcon);
        progressBar.setVisible(false);

        // connecting action tasks to status bar via TaskMonitor
        taskMonitor = new TaskMonitor(getApplication().getContext());
        // The monitor sends the foreground task's property changes here, and each property name
        // updates a different part of the status bar. Any name not tested below is ignored.
        taskMonitor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                // The timer is reset and started only when it is not already running, so a second
                // "started" event does not make the animation jump back to the first icon.
                if ("started".equals(propertyName)) {
                    if (!busyIconTimer.isRunning()) {
                        statusAnimationLabel.setIcon(busyIcons[0]);
                        busyIconIndex = 0;
                        busyIconTimer.start();
                    }
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(true);
                } else if ("done".equals(propertyName)) {
                    // Stops the animation, brings back the idle icon and hides the bar. The value
                    // goes back to 0 so that the next determinate run starts empty.
                    busyIconTimer.stop();
                    statusAnimationLabel.setIcon(idleIcon);
                    progressBar.setVisible(false);
                    progressBar.setValue(0);
                } else if ("message".equals(propertyName)) {
                    // A null message clears the label. restart() begins the clearing countdown
                    // again, so a steady stream of messages keeps the label showing.
                    String text = (String) (evt.getNewValue());
                    statusMessageLabel.setText((text == null) ? "" : text);
                    messageTimer.restart();
                } else if ("progress".equals(propertyName)) {
                    // The first "progress" event turns the indeterminate bar from "started" into a
                    // bar that shows a real value.
                    int value = (Integer) (evt.getNewValue());
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(value);
                }
            }
        });

        // Closing the main frame ends the whole JVM, including any build task still running.
        LanlaRoApp.getApplication().getMainFrame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Puts the two text areas in static fields on LanlaRoApp so code outside this view can
        // reach them.
        LanlaRoApp.txtConsole = txtConsole;
        LanlaRoApp.txtError = txtError;
        // ALWAYS_UPDATE moves the caret to each change in the document even when the change comes
        // from a background thread. Both areas therefore keep the newest text in view while a task
        // writes to them.
        DefaultCaret caret = (DefaultCaret) txtConsole.getCaret();
        caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        caret = (DefaultCaret) txtError.getCaret();
        caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);

        // Try to load the Installer res folder path from the cfg file
        consoleOut("\nTrying to load Installer res folder path from cfg file at: " + LanlaRoApp.toolsPath);
        // Runs before the packageDebugFlag check below. If the user cancels the folder chooser,
        // the flag becomes "debugModeAsk" and the constructor takes the interactive branch and
        // does not build at once. The boolean result is not used here.
        setupInstallerResPath(false);

        // Try to load the Unity Android SDK Root Path setting
        String androidSdkRoot = BuilderUtils.getUnityAndroidSDKRootSetting();
        // With an empty or blank SDK root the constructor returns here: the SDK paths are never
        // set, no build starts, and the buttons keep the state initComponents gave them.
        if (androidSdkRoot.trim().length() == 0) {
            errorOut("\nUnity Android SDK Root Path hasn't been set! The build process can't continue!!!\nQuit, setup Unity Android Sdk root path, make sure you have the latest Android API installed and try building again.");
            return;
        }


        // Both paths end with a separator, so file names can be appended to them directly.
        LanlaRoApp.androidSdkToolsPath = androidSdkRoot + File.separator + "tools" + File.separator;
        LanlaRoApp.androidPlatformToolsPath = androidSdkRoot + File.separator + "platform-tools" + File.separator;

        // Try to get the latest Android platform available in the Android SDK
        int maxApiLevelFound = 0;
        // Only directories are listed. list() returns null if the platforms folder is missing, and
        // the loop condition below handles that case.
        File searchDir = new File(androidSdkRoot + File.separator + "platforms");
        String apiLevelFolders[] = searchDir.list(DirectoryFileFilter.INSTANCE);
        // Keeps the highest numeric API level among folders whose lowercase name contains
        // "android-".
        for (int i = 0; apiLevelFolders != null && i < apiLevelFolders.length; i++) {
            if (apiLevelFolders[i].toLowerCase().contains("android-")) {
                // Takes the text after the last '-' as the level. "android-19" gives "19", which
                // is parsed to 19. A suffix that is not all digits, such as "android-L", counts as
                // 0 and never raises the maximum.
                String strApiLevel = apiLevelFolders[i].substring(apiLevelFolders[i].lastIndexOf("-") + 1);
                int apiLevel = strApiLevel.matches("\\d+") ? Integer.parseInt(strApiLevel) : 0;
                if (maxApiLevelFound < apiLevel) {
                    maxApiLevelFound = apiLevel;
                }
            }
        }
        // If no folder gave a level above 0, the path names android-0.
        LanlaRoApp.androidJarPath = androidSdkRoot + File.separator + "platforms" + File.separator + "android-" + maxApiLevelFound + File.separator + "android.jar";
        consoleOut("\nLatest Android API found: " + LanlaRoApp.androidJarPath);

        // Case-insensitive match on three modes. "debugModeOff" hides both buttons, clears and
        // locks debug mode, and starts building at once.
        if (LanlaRoApp.packageDebugFlag.equalsIgnoreCase("debugModeOff")) {
            btnStartBuild.setVisible(false);
            btnResPath.setVisible(false);

            checkBoxDebugMode.setSelected(false);
            checkBoxDebugMode.setEnabled(false);
            checkBoxDebugSign.setEnabled(false);

            startBuildTask();
        } else if (LanlaRoApp.packageDebugFlag.equalsIgnoreCase("debugModeOn")) {
            // Same as the branch above, except debug mode is forced on and the res path button
            // keeps the visibility initComponents gave it.
            btnStartBuild.setVisible(false);

            checkBoxDebugMode.setSelected(true);
            checkBoxDebugMode.setEnabled(false);
            checkBoxDebugSign.setEnabled(false);

            startBuildTask();
        } else {
            // Any other flag value, including "debugModeAsk" set by a cancelled chooser, leaves
            // the choice to the user: both buttons show and both checkboxes can be changed.
            btnStartBuild.setVisible(true);
            btnResPath.setVisible(true);

            checkBoxDebugMode.setEnabled(true);
            checkBoxDebugSign.setEnabled(true);
        }
    }

    // Tries to get the InstallerResPath from the cfg file, if not then gets it from the user
    public final boolean setupInstallerResPath(boolean manualSetup) {
        // First try to get the Installer res folder path from the cfg file
        String installerResPath = BuilderUtils.loadResPathFromCfgFile();
        // The cfg value is used only if it is not blank, names an existing file or folder, ends
        // with "res", and this is not a manual request. When manualSetup is true the chooser
        // always opens, even if the cfg path is valid.
        if (!(installerResPath.trim().length() == 0) && (new File(installerResPath.trim()).exists()) && installerResPath.endsWith("res") && manualSetup == false) {
            LanlaRoApp.installerResPath = installerResPath;
            // Strips one trailing separator so later code can add its own separator to the path.
            if (LanlaRoApp.installerResPath.trim().endsWith(File.separator)) {
                LanlaRoApp.installerResPath = LanlaRoApp.installerResPath.trim().substring(0, (LanlaRoApp.installerResPath.trim().length() - 1));
            }
            consoleOut("\nInstaller res folder path from cfg file is: " + LanlaRoApp.installerResPath);
        } // If it couldn't be retrieved, prompt the user for res folder path
        else {
            // Restricted to directories. The dialog opens at the current installerResPath.
            JFileChooser resPathChooser = new JFileChooser();
            resPathChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            resPathChooser.setCurrentDirectory(new File(LanlaRoApp.installerResPath));
            resPathChooser.setDialogTitle("Set your Installer Eclipse project res folder path...");
            int dlgResult = resPathChooser.showOpenDialog(LanlaRoApp.getApplication().getMainFrame());
            // A cancel resets the flag to "debugModeAsk", which the constructor uses to avoid
            // starting a build, and returns false.
            if (dlgResult == JFileChooser.CANCEL_OPTION) {
                consoleOut("\nUser canceled Installer res folder path selection...");
                LanlaRoApp.packageDebugFlag = "debugModeAsk";
                return false;
            } else if (dlgResult == JFileChooser.APPROVE_OPTION) {
                // An approved folder becomes the new path and is written back to the cfg file for
                // the next run. Any other dialog result, for example an error, changes nothing and
                // still returns true.
                LanlaRoApp.installerResPath = resPathChooser.getSelectedFile().getAbsolutePath();
                consoleOut("\nUser selected Installer res folder path is:" + LanlaRoApp.installerResPath);
                BuilderUtils.saveResPathToCfgFile(LanlaRoApp.installerResPath);
            }
        }
        return true;
    }

    // Creates a task to run in background and starts the task
    public final void startBuildTask() {
        // Making the task the foreground task routes its property events to the status bar
        // listener set up in the constructor. It is set before execute() so the "started" event is
        // not missed.
        Task buildTask = createBuildTask();
        taskMonitor.setForegroundTask(buildTask);
        buildTask.execute();
    }

    // Creates a task to run in background and starts the task
    public final void startSignApkTask() {
        // Same order as startBuildTask: register with the monitor first, then execute.
        Task signApkTask = createApkSignTask();
        taskMonitor.setForegroundTask(signApkTask);
        signApkTask.execute();
    }

    // Creates the full Build Process background task
    public Task createBuildTask() {
        // Each step reports success as a boolean. On the first false the task writes an error and
        // returns null, so every later step is skipped and the task ends.
        Task buildTask = new Task(getApplication()) {

            @Override
            protected Object doInBackground() throws Exception {
                consoleOut("\nCreating initial GameData APK from Unity generated APK...");

                // Works on the input APK named by LanlaRoApp.inputApkNameNoExt and
                // LanlaRoApp.inputApkPath.
                if (!BuilderUtils.createInitialApkFromUnityApk(LanlaRoApp.inputApkNameNoExt, LanlaRoApp.inputApkPath)) {
                    errorOut("\nError! Android Builder failed at createInitialApkFromUnityApk(...)!");
                    return null;
                }

                consoleOut("\nCleaning initial APK...");
                consoleOut("\n-------------------------------------------");

                // Leads into the Installer rebuild; if cleaning fails, none of the numbered steps
                // run.
                if (!BuilderUtils.cleanApk(3)) {
                    errorOut("\nError! Android Builder failed at cleanApk(3)!");
                    return null;
                }

                consoleOut("\n-------------------------------------------");
                consoleOut("\nFinished cleaning APK...");

                consoleOut("\n\nRebuilding Installer APK...");
                consoleOut("\n-------------------------------------------");

                consoleOut("\nStep 1: Preparing Unity StagingArea folders...");
                if (!BuilderUtils.prepareUnityStagingAreaFolders()) {
                    errorOut("\nError! Android Builder failed in Step 1: prepareUnityStagingAreaFolders()");
                    return null;
                }

                consoleOut("\n\nStep 2: Copying Installer Android resources folder to the StagingArea...");
                // Uses the res folder found by setupInstallerResPath, so that path must be
                // resolved before the build starts.
                if (!BuilderUtils.copyInstallerResFolders(LanlaRoApp.installerResPath)) {
                    errorOut("\nError! Android Builder failed in Step 2: copyInstallerResFolders(...)");
                    return null;
                }

                consoleOut("\n\nStep 3: Generating and compiling R.java class...");
                if (!BuilderUtils.generateAndCompileRClass()) {
                    errorOut("\nError! Android Builder failed in Step 3: generateAndCompileRClass()");
                    return null;
                }

                consoleOut("\n\nStep 4: Generating DEX file...");
                if (!BuilderUtils.generateDexFile()) {
                    errorOut("\nError! Android Builder failed in Step 4: generateDexFile()");
                    return null;
                }

                consoleOut("\n\nStep 5: Preparing Unity native libs for packaging...");
                if (!BuilderUtils.prepareUnityNativeLibsForApk()) {
                    errorOut("\nError! Android Builder failed in Step 5: prepareUnityNativeLibsForApk()");
                    return null;
                }

                consoleOut("\n\nStep 6: Creating Installer unaligned APK...");
                // The debug mode checkbox is read here on the background thread. Both start paths
                // disable it first, so its value cannot change during the build.
                if (!BuilderUtils.createUnalignedInstallerApk(checkBoxDebugMode.isSelected())) {
                    errorOut("\nError! Android Builder failed in Step 6: createUnalignedInstallerApk()");
                    return null;
                }

                // Sign APK with the debug key
                if (checkBoxDebugSign.isSelected()) {
                    consoleOut("\n\nStep 7: Signing Installer unaligned APK with debug certificate...");
                    // Runs only when the debug sign box is checked, and signs the copy in the
                    // staging area before it is copied out.
                    if (!BuilderUtils.signApkWithDebugKey(BuilderUtils.pathStagingArea + "installer_unaligned.apk")) {
                        errorOut("\nError! Android Builder failed in Step 7: signApkWithDebugKey(...)");
                        return null;
                    }
                }

                // Copies the unaligned APK from staging to BuilderUtils.apkInstallerPath, the path
                // that every later signing and alignment step uses.
                consoleOut("\n\nStep 8: Outputting Installer unaligned APK to user selected path:\n" + BuilderUtils.apkInstallerPath);
                if (!BuilderUtils.outputUnalignedInstallerApk()) {
                    errorOut("\nError! Android Builder failed in Step 8: outputUnalignedInstallerApk()");
                    return null;
                }

                consoleOut("\n\nStep 9: Applying zipalign for Installer APK...");
                // The Installer alignment can stop the task; the GameData alignment below runs
                // with other arguments and its result is not checked.
                if (!BuilderUtils.checkZipAlignStatusForApk(2, false, true)) {
                    errorOut("\nError! Android Builder failed in Step 9: checkZipAlignStatusForApk(...)");
                    return null;
                }

                consoleOut("\n-------------------------------------------");
                consoleOut("\nFinished generating Installer APK");

                consoleOut("\n-------------------------------------------");
                consoleOut("\n\nApplying zipalign for GameData APK...");
                consoleOut("\n-------------------------------------------");

                BuilderUtils.checkZipAlignStatusForApk(3, true, true);
                consoleOut("\n-------------------------------------------");
                consoleOut("\nFinished generating the APK files...");

                consoleOut("\n\n===========================================");

                // If the APK was not debug-signed in step 7, the user chooses now. NO signs it
                // with the debug key and aligns it again. Any other answer, including closing the
                // dialog (CLOSED_OPTION, not NO_OPTION), opens the user-key sign dialog.
                if (!checkBoxDebugSign.isSelected()) {
                    int signApkResult = JOptionPane.showConfirmDialog(LanlaRoApp.getApplication().getMainFrame(), "Sign generated APK?", "", JOptionPane.YES_NO_OPTION);
                    // This signs the copy at the output path, not the staging copy that step 7
                    // uses, so the zipalign pass runs again after it.
                    if (signApkResult == JOptionPane.NO_OPTION) {
                        consoleOut("\n\nSigning Installer APK with debug certificate...");
                        if (!BuilderUtils.signApkWithDebugKey(BuilderUtils.apkInstallerPath)) {
                            errorOut("\nError! Android Builder failed in post debug sign step!");
                            return null;
                        }
                        consoleOut("\n\nApplying zipalign for Installer APK...");
                        if (!BuilderUtils.checkZipAlignStatusForApk(2, false, true)) {
                            errorOut("\nError! Android Builder failed while zip aligning the user signed APK while post debug signing " + BuilderUtils.apkInstallerPath);
                            return null;
                        }
                        consoleOut("\n\nYou can close this abomination!");
                        consoleOut("\nFinished creating:\n");
                        consoleOut("\n" + BuilderUtils.apkInstallerPath);
                        consoleOut("\n" + BuilderUtils.apkGameDataPath);
                        consoleOut("\n===========================================");
                    } else {
                        // The build task returns after the dialog is shown; the summary of created
                        // files is written by the sign task.
                        showApkSignDialog();
                    }
                } else {
                    consoleOut("\n\nYou can close this abomination!");
                    consoleOut("\nFinished creating:\n");
                    consoleOut("\n" + BuilderUtils.apkInstallerPath);
                    consoleOut("\n" + BuilderUtils.apkGameDataPath);
                    consoleOut("\n===========================================");
                }

                return null;
            }
        };

        return buildTask;
    }

    // Creates a background task to sign the apk with the user key
    public Task createApkSignTask() {
        // Reads the sign dialog's fields, so apkSignDialog must already exist, which
        // showApkSignDialog ensures. When canSignApk is false, signing is skipped and only the
        // summary is printed.
        Task apkSignTask = new Task(getApplication()) {

            @Override
            protected Object doInBackground() throws Exception {
                if (apkSignDialog.canSignApk) {
                    String keystoreFile = apkSignDialog.txtKeystoreFile.getText().trim();
                    String keystorePass = apkSignDialog.txtKeystorePass.getText().trim();
                    // The alias comes from the dialog's alias list and not a text field, so it is
                    // not trimmed.
                    String aliasName = apkSignDialog.listAlias.getSelectedItem().toString();
                    String aliasPass = apkSignDialog.txtAliasPass.getText().trim();

                    consoleOut("\n\nSigning Installer APK with user certificate...");
                    // Signs the Installer APK in place at its output path with the user's
                    // keystore. On failure both passwords are masked in the error output, while
                    // the file, keystore and alias are shown.
                    if (!BuilderUtils.signApkWithUserKey(BuilderUtils.apkInstallerPath, keystoreFile, keystorePass, aliasName, aliasPass)) {
                        errorOut("\nError while trying to sign APK with user certificate:");
                        errorOut("\nAPK File: " + BuilderUtils.apkInstallerPath);
                        errorOut("\nKeystore file: " + keystoreFile);
                        errorOut("\nKeystore pass: ********");
                        errorOut("\nAlias name: " + aliasName);
                        errorOut("\nAlias pass: ********");
                        return null;
                    }

                    consoleOut("\n\nApplying zipalign for Installer APK...");
                    // Alignment runs again because signing changes the APK.
                    if (!BuilderUtils.checkZipAlignStatusForApk(2, false, true)) {
                        errorOut("\nError! Android Builder failed while zip aligning the user signed APK:" + BuilderUtils.apkInstallerPath);
                        return null;
                    }
                }

                consoleOut("\n\n===========================================");
                consoleOut("\nYou can close this abomination!");

                // The closing line depends on whether signing was attempted: "creating and
                // signing" or just "creating".
                if (apkSignDialog.canSignApk) {
                    consoleOut("\nFinished creating and signing:");
                } else {
                    consoleOut("\nFinished creating:");
                }

                consoleOut("\n" + BuilderUtils.apkInstallerPath);
                consoleOut("\n" + BuilderUtils.apkGameDataPath);
                consoleOut("\n===========================================");

                return null;
            }
        };

        return apkSignTask;
    }

    @Action
    public void showAboutBox() {
        // The box is built once, centred on the main frame, and the same instance is shown each
        // time after that.
        if (aboutBox == null) {
            JFrame mainFrame = LanlaRoApp.getApplication().getMainFrame();
            aboutBox = new LanlaRoAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        LanlaRoApp.getApplication().show(aboutBox);
    }

    /**
     * Built on first use and reused afterwards. The sign task reads this same instance's fields
     * and canSignApk flag.
     */
    public void showApkSignDialog() {
        if (apkSignDialog == null) {
            JFrame mainFrame = LanlaRoApp.getApplication().getMainFrame();
            apkSignDialog = new LanlaRoApkSignDialog(mainFrame, true);
            // Gives the dialog a reference back to this view.
            apkSignDialog.owner = this;
            apkSignDialog.setLocationRelativeTo(mainFrame);
        }
        LanlaRoApp.getApplication().show(apkSignDialog);
    }
    /**
     * Builds the widgets, layouts and menu. The GroupLayout numbers are pixel gaps and default
     * sizes.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        txtConsoleScroll = new javax.swing.JScrollPane();
        txtConsole = new javax.swing.JTextArea();
        txtErrorScroll = new javax.swing.JScrollPane();
        txtError = new javax.swing.JTextArea();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        checkBoxDebugMode = new javax.swing.JCheckBox();
        btnStartBuild = new javax.swing.JButton();
        btnResPath = new javax.swing.JButton();
        checkBoxDebugSign = new javax.swing.JCheckBox();
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu helpMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem aboutMenuItem = new javax.swing.JMenuItem();
        statusPanel = new javax.swing.JPanel();
        javax.swing.JSeparator statusPanelSeparator = new javax.swing.JSeparator();
        statusMessageLabel = new javax.swing.JLabel();
        statusAnimationLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();

        mainPanel.setName("mainPanel"); // NOI18N

        txtConsoleScroll.setAutoscrolls(true);
        txtConsoleScroll.setName("txtConsoleScroll"); // NOI18N

        txtConsole.setColumns(20);
        // Both text areas are read-only and wrap lines, so they only display output.
        txtConsole.setEditable(false);
        txtConsole.setLineWrap(true);
        txtConsole.setRows(5);
        txtConsole.setName("txtConsole"); // NOI18N
        txtConsoleScroll.setViewportView(txtConsole);

        txtErrorScroll.setAutoscrolls(true);
        txtErrorScroll.setName("txtErrorScroll"); // NOI18N

        txtError.setColumns(20);
        txtError.setEditable(false);
        txtError.setLineWrap(true);
        txtError.setRows(5);
        txtError.setName("txtError"); // NOI18N
        txtErrorScroll.setViewportView(txtError);

        // Label and button texts come from the resource map for this view, looked up by the keys
        // "<component>.text".
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(lanlaro.LanlaRoApp.class).getContext().getResourceMap(LanlaRoView.class);
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        checkBoxDebugMode.setText(resourceMap.getString("checkBoxDebugMode.text")); // NOI18N
        checkBoxDebugMode.setName("checkBoxDebugMode"); // NOI18N

        btnStartBuild.setText(resourceMap.getString("btnStartBuild.text")); // NOI18N
        btnStartBuild.setName("btnStartBuild"); // NOI18N
        // Both buttons share this view as their listener; actionPerformed tells them apart by
        // event source.
        btnStartBuild.addActionListener(this);

        btnResPath.setText(resourceMap.getString("btnResPath.text")); // NOI18N
        btnResPath.setName("btnResPath"); // NOI18N
        btnResPath.addActionListener(this);

        // Debug signing starts checked, so step 7 of the build runs unless the user clears it
        // first.
        checkBoxDebugSign.setSelected(true);
        checkBoxDebugSign.setText(resourceMap.getString("checkBoxDebugSign.text")); // NOI18N
        checkBoxDebugSign.setName("checkBoxDebugSign"); // NOI18N

        org.jdesktop.layout.GroupLayout mainPanelLayout = new org.jdesktop.layout.GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
                .add(9, 9, 9)
                .add(jLabel2)
                .addContainerGap(610, Short.MAX_VALUE))
            .add(mainPanelLayout.createSequentialGroup()
                .add(8, 8, 8)
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(checkBoxDebugMode)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(checkBoxDebugSign)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(btnStartBuild)
                .add(18, 18, 18)
                .add(btnResPath)
                .addContainerGap(67, Short.MAX_VALUE))
            .add(org.jdesktop.layout.GroupLayout.TRAILING, txtErrorScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 786, Short.MAX_VALUE)
            .add(txtConsoleScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 786, Short.MAX_VALUE)
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
                .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(checkBoxDebugMode)
                    .add(checkBoxDebugSign)
                    .add(btnStartBuild)
                    .add(btnResPath))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(txtConsoleScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 253, Short.MAX_VALUE)
                .add(14, 14, 14)
                .add(jLabel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(txtErrorScroll, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 177, Short.MAX_VALUE))
        );

        menuBar.setName("menuBar"); // NOI18N

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        // The action map for this view holds the methods marked @Action, and "showAboutBox" is
        // taken from it.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(lanlaro.LanlaRoApp.class).getContext().getActionMap(LanlaRoView.class, this);
        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        statusPanel.setName("statusPanel"); // NOI18N

        statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N

        statusMessageLabel.setName("statusMessageLabel"); // NOI18N

        statusAnimationLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

        progressBar.setName("progressBar"); // NOI18N

        org.jdesktop.layout.GroupLayout statusPanelLayout = new org.jdesktop.layout.GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(statusPanelSeparator, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 786, Short.MAX_VALUE)
            .add(statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(statusMessageLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 590, Short.MAX_VALUE)
                .add(progressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(statusAnimationLabel)
                .addContainerGap())
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(statusPanelLayout.createSequentialGroup()
                .add(statusPanelSeparator, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(statusPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(statusMessageLabel)
                    .add(statusAnimationLabel)
                    .add(progressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(3, 3, 3))
        );

        // Installs the three parts into the FrameView's frame: main panel, menu bar and status
        // bar.
        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Dispatches by comparing the source with each button by reference; events from any other
     * source are ignored.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == btnStartBuild) {
            btnStartBuildActionPerformed(evt);
        } else if (evt.getSource() == btnResPath) {
            btnResPathActionPerformed(evt);
        }
    }

    /**
     * Hides the buttons and locks both checkboxes before starting, so the build cannot start twice
     * and the options it reads stay fixed.
     */
    private void btnStartBuildActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnStartBuildActionPerformed
        btnStartBuild.setVisible(false);
        btnResPath.setVisible(false);

        checkBoxDebugMode.setEnabled(false);
        checkBoxDebugSign.setEnabled(false);

        startBuildTask();
    }//GEN-LAST:event_btnStartBuildActionPerformed

    /**
     * Passes manualSetup true, so the folder chooser always opens even if the cfg path is valid.
     */
    private void btnResPathActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnResPathActionPerformed
        setupInstallerResPath(true);
    }//GEN-LAST:event_btnResPathActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JButton btnResPath;
    public javax.swing.JButton btnStartBuild;
    public javax.swing.JCheckBox checkBoxDebugMode;
    public javax.swing.JCheckBox checkBoxDebugSign;
    public javax.swing.JLabel jLabel1;
    public javax.swing.JLabel jLabel2;
    public javax.swing.JPanel mainPanel;
    public javax.swing.JMenuBar menuBar;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JLabel statusAnimationLabel;
    private javax.swing.JLabel statusMessageLabel;
    public javax.swing.JPanel statusPanel;
    public javax.swing.JTextArea txtConsole;
    public javax.swing.JScrollPane txtConsoleScroll;
    public javax.swing.JTextArea txtError;
    public javax.swing.JScrollPane txtErrorScroll;

    // End of variables declaration//GEN-END:variables
    private final Timer messageTimer;
    /**
     * Starts on a "started" event and stops on "done"; while it runs it steps busyIconIndex
     * through the icons.
     */
    private final Timer busyIconTimer;
    private final Icon idleIcon;
    /**
     * The array length, 15, sets both how many icon keys are loaded and the wrap point of the
     * animation.
     */
    private final Icon[] busyIcons = new Icon[15];
    /**
     * Shared by the animation timer, which advances it, and the "started" handler, which resets it
     * to 0.
     */
    private int busyIconIndex = 0;
    /**
     * Created in the constructor and holds whichever task was last made the foreground task.
     */
    private TaskMonitor taskMonitor;
    private JDialog aboutBox;
    /**
     * Null until the first showApkSignDialog call; the sign task needs it to be set.
     */
    private LanlaRoApkSignDialog apkSignDialog;
}
