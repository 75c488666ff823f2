/*
 * Drives MainFrame from a JUnit test by reading its private component fields through reflection
 * and acting on them the way a user would. Each action runs on the event dispatch thread through
 * invokeAndWait. Buttons that open a dialog are instead clicked with invokeLater, so the test
 * thread stays free to poll Window.getWindows for the showing dialog and press its buttons. Each
 * test gets a freshly built, visible frame, and every window is disposed after it. Polling waits
 * up to ten seconds and then fails the test with an AssertionError.
 */
package org.quarorio.license.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXDatePicker;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quarorio.license.LicenseConstants;
import org.quarorio.license.gui.models.CapabilitiesListModel;

/**
 * Drives the window's own components under Xvfb. Modal dialogs are opened with invokeLater and
 * answered from the test thread.
 */
public class MainFrameTest {
  /**
   * A relative path resolved against the working directory, so the sibling license module's test
   * key is found only when tests run from the license-gui module directory.
   */
  private static final String PRIVATE_KEY = "../license/src/test/resources/license-private-key.pkcs8";

  /**
   * A fresh directory for each test, deleted after it; output licenses, missing keys and chooser
   * targets all live here.
   */
  @Rule
  public TemporaryFolder      folder      = new TemporaryFolder();

  /**
   * field() reads components from this frame, so reassigning it redirects every helper to another
   * window.
   */
  private MainFrame           frame;

  @Before
  public void openWindow() throws Exception {
    // The window is built on the event dispatch thread like any Swing component; onEdt hands the
    // constructed frame back to the test thread.
    frame = onEdt(() -> new MainFrame());
    edt(() -> frame.setVisible(true));
  }

  @After
  public void closeWindows() throws Exception {
    edt(() -> {
      // Disposing every window, not just the frame, also removes the frame started by main() and
      // any dialog a failed assertion left open, so none carries into the next test.
      for (Window window : Window.getWindows()) {
        window.dispose();
      }
    });
  }

  @Test
  public void startOpensWindowWithListsFromConstants() throws Exception {
    // The loop below does not assume the window is showing when main returns; it polls for up to
    // ten seconds for a showing MainFrame other than the one built in setup.
    MainFrame.main(new String[0]);
    long end = System.currentTimeMillis() + 10000;
    MainFrame started = null;
    while (started == null && System.currentTimeMillis() < end) {
      for (Frame f : Frame.getFrames()) {
        if (f instanceof MainFrame && f != frame && f.isShowing()) {
          started = (MainFrame) f;
        }
      }
      Thread.sleep(50);
    }
    assertNotNull(started);
    // From here on field() reads the window that main() opened.
    frame = started;
    JComboBox products = field("productComboBox");
    assertEquals(LicenseConstants.PRODUCTS.length, products.getItemCount());
    assertEquals("Enterprise Suite", products.getSelectedItem());
    assertEquals("FX", this.<JComboBox> field("editionComboBox").getSelectedItem());
    assertEquals("Commercial", this.<JComboBox> field("licenseTypeComboBox").getSelectedItem());
    assertEquals(set(LicenseConstants.CAPABILITIES_SUITE_FX), capabilities());
  }

  @Test
  public void previewShowsUnsignedLicenseOrTheRuleThatRefusesIt() throws Exception {
    // With the form empty, the default FX capabilities include roots, sessions and others from the
    // client-count constraint's list, so a missing terracotta.maxClientCount is refused and named
    // in the message.
    JOptionPane refused = clickAndAwaitOptionPane("previewButton");
    assertEquals("Input error", dialogOf(refused).getTitle());
    assertTrue(refused.getMessage().toString().contains("terracotta.maxClientCount"));
    press(refused, "OK");

    // A client count of 5 satisfies that rule, so the second preview succeeds.
    fillForm();
    JOptionPane preview = clickAndAwaitOptionPane("previewButton");
    String text = preview.getMessage().toString();
    assertTrue(text.contains("Licensee: ACME"));
    assertTrue(text.contains("terracotta.maxClientCount: 5"));
    // Preview shows the license before signing, so no Signature line appears.
    assertFalse(text.contains("Signature"));
    press(preview, "OK");
  }

  @Test
  public void generateWritesSignedLicenseAndAsksBeforeOverwriting() throws Exception {
    File output = generate();
    JTextField resultFile = field("resultFileTextField");
    assertEquals(output.getPath(), resultFile.getText());
    String saved = new String(Files.readAllBytes(output.toPath()));
    assertEquals(saved, this.<JTextArea> field("licenseTextArea").getText());
    assertTrue(saved.contains("Licensee: ACME"));
    assertTrue(saved.contains("Signature: "));

    long modified = output.lastModified();
    // File timestamps can have one-second resolution, so waiting 1100 ms ensures any overwrite
    // would change lastModified.
    Thread.sleep(1100);
    JOptionPane exists = clickAndAwaitOptionPane("generateButton");
    assertTrue(exists.getMessage().toString().contains(" exists."));
    // The 300 ms pause gives a write that should not happen time to land before the timestamp and
    // content are compared.
    press(exists, "No");
    Thread.sleep(300);
    assertEquals(modified, output.lastModified());
    assertEquals(saved, new String(Files.readAllBytes(output.toPath())));

    // Closing the question, by its close box or Escape, is no Yes either.
    JDialog question = dialogOf(clickAndAwaitOptionPane("generateButton"));
    // A WINDOW_CLOSING event stands in for the close box, which must count as a refusal just like
    // No.
    edt(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
    Thread.sleep(300);
    assertEquals(modified, output.lastModified());
  }

  @Test
  public void generateWithMissingKeyShowsItsError() throws Exception {
    fillForm();
    // Points at a file that is never created in the temporary folder.
    setText("privateKeyTextField", new File(folder.getRoot(), "missing.pkcs8").getPath());
    setText("outputLicenseTextField", new File(folder.getRoot(), "license.key").getPath());
    JOptionPane error = clickAndAwaitOptionPane("generateButton");
    assertEquals("Input error", dialogOf(error).getTitle());
    assertEquals("Need private key file to sign license", error.getMessage());
    press(error, "OK");
  }

  @Test
  public void copyPutsLicenseOnClipboardAndCloseHidesResult() throws Exception {
    generate();
    click("copyToClipboardButton");
    // Reads the real system clipboard, which needs a display such as Xvfb.
    Object clipboard = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    assertEquals(this.<JTextArea> field("licenseTextArea").getText(), clipboard);
    click("closeButton");
    assertFalse(this.<JDialog> field("resultDialog").isVisible());
  }

  @Test
  public void productAndEditionSetCapabilitiesAndCustomKeepsThem() throws Exception {
    // The edition stays at its default FX, so Quartz selects the Quartz FX list.
    select("productComboBox", "Quartz");
    assertEquals(set(LicenseConstants.CAPABILITIES_QUARTZ_FX), capabilities());
    select("editionComboBox", "DX");
    assertEquals(set(LicenseConstants.CAPABILITIES_QUARTZ_DX), capabilities());
    // Fixed editions disable editing; only Custom enables it.
    assertFalse(this.<JButton> field("editCapabilitiesButton").isEnabled());
    select("editionComboBox", "Custom");
    // Switching to Custom keeps the previous edition's capabilities instead of resetting them.
    assertEquals(set(LicenseConstants.CAPABILITIES_QUARTZ_DX), capabilities());
    assertTrue(this.<JButton> field("editCapabilitiesButton").isEnabled());
  }

  @Test
  public void capabilitiesDialogMovesEntriesAndOnlyOkCommitsThem() throws Exception {
    select("editionComboBox", "Custom");
    openCapabilitiesDialog();
    JList available = field("availableCapabilitiesList");
    JList licensed = field("licensedCapabilitiesList");
    // These strings must match MainFrame's declared field names exactly, or getDeclaredField
    // throws NoSuchFieldException.
    CapabilitiesListModel licensedModel = field("licensedCapabitltiesModel");
    CapabilitiesListModel availableModel = field("availableCapabiltiesModel");
    // 11 is the length of CAPABILITIES_ALL, so Add All empties the available list.
    click("addAllButton");
    assertEquals(11, licensedModel.getSize());
    assertEquals(0, availableModel.getSize());
    click("removeAllButton");
    assertEquals(0, licensedModel.getSize());
    // setSelectedValue with shouldScroll false selects the entry without scrolling; the add button
    // then moves the selection.
    selectValue(available, "quartz");
    click("addButton");
    selectValue(available, "ehcache");
    click("addButton");
    selectValue(available, "roots");
    click("addButton");
    selectValue(licensed, "roots");
    click("removeButton");
    assertEquals(set(new String[] { "ehcache", "quartz" }), licensedModel.getCapabilities());
    assertTrue(availableModel.getCapabilities().contains("roots"));
    // Cancel leaves the frame's capabilities at the suite FX set, though the dialog's own models
    // keep the edits.
    click("cancelButton");
    assertEquals(set(LicenseConstants.CAPABILITIES_SUITE_FX), capabilities());

    // Reopening shows the edits kept from before Cancel, and OK commits ehcache and quartz to the
    // frame.
    openCapabilitiesDialog();
    click("okButton");
    assertFalse(this.<JDialog> field("capabilitiesDialog").isVisible());
    assertEquals(set(new String[] { "ehcache", "quartz" }), capabilities());

    // A ticked offheap box keeps its capability through OK.
    click("ehcacheOffheapCheckbox");
    // The offheap capability is added by the check box outside the dialog, and OK must not drop
    // it.
    openCapabilitiesDialog();
    click("okButton");
    assertEquals(set(new String[] { "ehcache", "ehcache offheap", "quartz" }), capabilities());
  }

  @Test
  public void offheapCheckBoxesEnableSpinnersAndAddCapabilities() throws Exception {
    // Both offheap boxes start unticked, so one click ticks each.
    click("serverArrayOffheapCheckBox");
    click("ehcacheOffheapCheckbox");
    assertTrue(this.<JSpinner> field("serverArrayMaxOffHeapSpinner").isEnabled());
    assertTrue(this.<JSpinner> field("ehcacheMaxOffHeapSpinner").isEnabled());
    assertTrue(capabilities().containsAll(Arrays.asList("server array offheap", "ehcache offheap")));

    fillForm();
    // 512 with unit M previews as 512M; the ehcache spinner's unit combo is left at its default,
    // which the preview shows as G for a value of 2.
    setValue("serverArrayMaxOffHeapSpinner", 512);
    select("serverArrayMaxOffHeapComboBox", "M");
    setValue("ehcacheMaxOffHeapSpinner", 2);
    JOptionPane preview = clickAndAwaitOptionPane("previewButton");
    assertTrue(preview.getMessage().toString().contains("terracotta.serverArray.maxOffHeap: 512M"));
    assertTrue(preview.getMessage().toString().contains("ehcache.maxOffHeap: 2G"));
    press(preview, "OK");

    // Unticking disables the spinners and removes both offheap capabilities, restoring the plain
    // FX set.
    click("serverArrayOffheapCheckBox");
    click("ehcacheOffheapCheckbox");
    assertFalse(this.<JSpinner> field("serverArrayMaxOffHeapSpinner").isEnabled());
    assertFalse(this.<JSpinner> field("ehcacheMaxOffHeapSpinner").isEnabled());
    assertEquals(set(LicenseConstants.CAPABILITIES_SUITE_FX), capabilities());
  }

  @Test
  public void trialFillsExpirationDateThirtyDaysAheadAndOtherTypeClearsIt() throws Exception {
    fillForm();
    select("licenseTypeComboBox", "Trial");
    // The expected date is now plus MainFrame.DEFAULT_TRIAL_PERIOD, formatted to day precision as
    // yyyy-MM-dd.
    String expected = LicenseConstants.dateFormatter().format(new Date(System.currentTimeMillis() + MainFrame.DEFAULT_TRIAL_PERIOD));
    assertEquals(expected, this.<JXDatePicker> field("expirationDatePicker").getEditor().getText());
    JOptionPane preview = clickAndAwaitOptionPane("previewButton");
    assertTrue(preview.getMessage().toString().contains("Expiration Date: " + expected));
    press(preview, "OK");

    // Going back to Commercial clears the date, so the preview has no Expiration Date line.
    select("licenseTypeComboBox", "Commercial");
    preview = clickAndAwaitOptionPane("previewButton");
    assertFalse(preview.getMessage().toString().contains("Expiration Date"));
    press(preview, "OK");
  }

  @Test
  public void browseFillsFieldsAndRemembersFolder() throws Exception {
    // The package's user preference node, where the window stores the last browsed folders.
    Preferences preferences = Preferences.userNodeForPackage(MainFrame.class);
    File keyFile = folder.newFile("key.pkcs8");
    JFileChooser chooser = clickAndAwaitFileChooser("privateKeyBrowseButton");
    approve(chooser, keyFile);
    assertEquals(keyFile.getAbsolutePath(), this.<JTextField> field("privateKeyTextField").getText());
    // The folder of the chosen key, not the key itself, is stored under privatekey.currentDir.
    assertEquals(folder.getRoot().getPath(), preferences.get("privatekey.currentDir", null));
    chooser = clickAndAwaitFileChooser("privateKeyBrowseButton");
    // Canonical files are compared because a temporary folder's path can differ through symbolic
    // links.
    assertEquals(folder.getRoot().getCanonicalFile(), chooser.getCurrentDirectory().getCanonicalFile());
    approve(chooser, keyFile);
    // Cancel leaves the field as typed, though the chooser still holds the last pick.
    setText("privateKeyTextField", "typed.pkcs8");
    cancel(clickAndAwaitFileChooser("privateKeyBrowseButton"));
    assertEquals("typed.pkcs8", this.<JTextField> field("privateKeyTextField").getText());

    File outputFolder = folder.newFolder();
    chooser = clickAndAwaitFileChooser("outputLicenseBrowseButton");
    approve(chooser, new File(outputFolder, "out.key"));
    assertEquals(new File(outputFolder, "out.key").getPath(), this.<JTextField> field("outputLicenseTextField").getText());
    chooser = clickAndAwaitFileChooser("outputLicenseBrowseButton");
    // The output chooser reopens in the last folder with the default file name
    // terracotta-license.key, not the previously chosen out.key.
    assertEquals(new File(outputFolder, "terracotta-license.key"), chooser.getSelectedFile());
    approve(chooser, chooser.getSelectedFile());
    assertEquals(outputFolder.getPath(), preferences.get("output.currentDir", null));
    setText("outputLicenseTextField", "typed.key");
    cancel(clickAndAwaitFileChooser("outputLicenseBrowseButton"));
    assertEquals("typed.key", this.<JTextField> field("outputLicenseTextField").getText());
  }

  @Test
  public void closeAsksFirstAndNoKeepsWindow() throws Exception {
    // Exit first asks for confirmation; No must leave the frame showing.
    JOptionPane confirm = clickAndAwaitOptionPane("exitButton");
    assertEquals("Are you sure to exit?", confirm.getMessage());
    press(confirm, "No");
    Thread.sleep(300);
    assertTrue(frame.isShowing());
  }

  // ---- helpers ----

  private void fillForm() throws Exception {
    setText("licenseeTextField", "ACME");
    setText("licenseNumberTextField", "7");
    setValue("maxClientCountSpinner", 5);
  }

  /**
   * Fills the form, signs with the test key into the temporary folder and waits until the result
   * dialog shows.
   */
  private File generate() throws Exception {
    fillForm();
    File output = new File(folder.getRoot(), "license.key");
    setText("privateKeyTextField", PRIVATE_KEY);
    setText("outputLicenseTextField", output.getPath());
    click("generateButton");
    JDialog resultDialog = field("resultDialog");
    await(() -> resultDialog.isShowing());
    return output;
  }

  /**
   * clickLater keeps the test thread free if the dialog blocks while it is shown; the await then
   * waits for it to appear.
   */
  private void openCapabilitiesDialog() throws Exception {
    clickLater("editCapabilitiesButton");
    JDialog dialog = field("capabilitiesDialog");
    await(() -> dialog.isShowing());
  }

  private Set<String> capabilities() throws Exception {
    return this.<CapabilitiesListModel> field("capabilitiesListModel").getCapabilities();
  }

  private static Set<String> set(String[] values) {
    return new HashSet<String>(Arrays.asList(values));
  }

  /**
   * The unchecked cast is checked only at the caller's assignment, where a wrong component type
   * throws ClassCastException.
   */
  @SuppressWarnings("unchecked")
  private <T> T field(String name) throws Exception {
    Field field = MainFrame.class.getDeclaredField(name);
    field.setAccessible(true);
    return (T) field.get(frame);
  }

  /**
   * doClick runs on the event dispatch thread and waits for the click's handling to finish;
   * buttons that open blocking dialogs go through clickLater instead.
   */
  private void click(String button) throws Exception {
    AbstractButton b = field(button);
    edt(() -> b.doClick());
  }

  private void clickLater(String button) throws Exception {
    AbstractButton b = field(button);
    SwingUtilities.invokeLater(() -> b.doClick());
  }

  private void select(String comboBox, Object item) throws Exception {
    JComboBox box = field(comboBox);
    edt(() -> box.setSelectedItem(item));
  }

  private void setText(String textField, String text) throws Exception {
    JTextField f = field(textField);
    edt(() -> f.setText(text));
  }

  private void setValue(String spinner, Object value) throws Exception {
    JSpinner s = field(spinner);
    edt(() -> s.setValue(value));
  }

  private static void selectValue(JList list, String value) throws Exception {
    edt(() -> list.setSelectedValue(value, false));
  }

  /**
   * Clicks later, then returns the option pane of the first showing dialog that contains one.
   */
  private JOptionPane clickAndAwaitOptionPane(String button) throws Exception {
    clickLater(button);
    return awaitShowing(JOptionPane.class);
  }

  private JFileChooser clickAndAwaitFileChooser(String button) throws Exception {
    clickLater(button);
    return awaitShowing(JFileChooser.class);
  }

  /**
   * The chooser is approved programmatically, then the helper waits until its dialog has closed so
   * the caller sees the updated field.
   */
  private static void approve(JFileChooser chooser, File file) throws Exception {
    edt(() -> {
      chooser.setSelectedFile(file);
      chooser.approveSelection();
    });
    await(() -> !chooser.isShowing());
  }

  private static void cancel(JFileChooser chooser) throws Exception {
    edt(() -> chooser.cancelSelection());
    await(() -> !chooser.isShowing());
  }

  /**
   * Finds the pane's button by its label, such as OK, Yes or No, and clicks it.
   */
  private static void press(JOptionPane pane, String text) throws Exception {
    JButton button = find(pane, JButton.class, text);
    edt(() -> button.doClick());
  }

  private static JDialog dialogOf(JOptionPane pane) {
    return (JDialog) SwingUtilities.getWindowAncestor(pane);
  }

  /**
   * Waits for a showing dialog that holds a component of the given type.
   */
  private static <T extends Component> T awaitShowing(Class<T> type) throws Exception {
    // A one-element array lets the lambda pass out its result, since it cannot assign a local
    // variable.
    Object[] found = new Object[1];
    await(() -> {
      for (Window window : Window.getWindows()) {
        if (window instanceof JDialog && window.isShowing()) {
          // With several showing dialogs, the first in getWindows order that holds the type wins.
          found[0] = find((Container) window, type, null);
          if (found[0] != null) { return true; }
        }
      }
      return false;
    });
    return type.cast(found[0]);
  }

  private static <T extends Component> T find(Container container, Class<T> type, String text) {
    for (Component child : container.getComponents()) {
      // Depth-first search; when text is given the match is cast to AbstractButton, so pass a
      // button type in that case.
      if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) { return type.cast(child); }
      if (child instanceof Container) {
        T found = find((Container) child, type, text);
        if (found != null) { return found; }
      }
    }
    return null;
  }

  /**
   * Evaluates the condition on the event dispatch thread every 50 ms and fails with an
   * AssertionError after ten seconds.
   */
  private static void await(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!onEdt(condition)) {
      if (System.currentTimeMillis() > end) { throw new AssertionError("timed out"); }
      Thread.sleep(50);
    }
  }

  private static void edt(Runnable task) throws Exception {
    SwingUtilities.invokeAndWait(task);
  }

  /**
   * The FutureTask carries the result back; get rethrows a failure from the task as
   * ExecutionException.
   */
  private static <T> T onEdt(Callable<T> task) throws Exception {
    FutureTask<T> future = new FutureTask<T>(task);
    SwingUtilities.invokeAndWait(future);
    return future.get();
  }

}
