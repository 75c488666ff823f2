/*
 * Builds a Swing window where an operator fills in license fields, previews the unsigned result
 * and writes a signed license file. Every form control is read only at the moment Preview or
 * Generate is pressed, by prepareLicenseBuilder. Preview builds an unsigned license from that
 * builder. Generate adds the private key path, writes the license to the output path and shows the
 * written file in a result dialog. The capability set sent to the builder lives in
 * capabilitiesListModel. Changes to product, edition or the two offheap boxes rebuild that set,
 * and for the "Custom" edition a modal dialog sets it by moving names between two list models.
 * Preferences remember the last directory used by each file chooser between runs.
 */
package org.quarorio.license.gui;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXDatePicker;
import org.quarorio.license.License;
import org.quarorio.license.LicenseBuilder;
import org.quarorio.license.LicenseConstants;
import org.quarorio.license.gui.models.CapabilitiesFactory;
import org.quarorio.license.gui.models.CapabilitiesListModel;
import org.quarorio.license.util.IOUtils;

/**
 * The one frame of the generator; it owns both dialogs and every handler. The constructor must
 * finish before any handler runs, because each handler reads component fields that initComponents
 * assigns.
 */
public class MainFrame extends JFrame {

  /**
   * Thirty days in milliseconds: 30 * 24 * 3600 is 2,592,000, which fits in an int, and
   * multiplying by 1000L promotes the product to long, giving 2,592,000,000. That result would
   * overflow an int. The trial handler adds this to the current time.
   */
  public static final long                DEFAULT_TRIAL_PERIOD     = 30 * 24 * 3600 * 1000L;
  /**
   * Preference keys whose values are directory paths; each chooser has its own key, so the key and
   * output locations are remembered independently.
   */
  private static final String             PRIVATE_KEY_CURRENT_DIR  = "privatekey.currentDir";
  private static final String             OUTPUT_CURRENT_DIR       = "output.currentDir";
  /**
   * The capability set that is written into the license. It starts as the FX suite set, is rebuilt
   * by generateCapabilities, and is replaced by the capabilities dialog's OK button, which keeps
   * the capabilities of the ticked offheap boxes.
   */
  private final CapabilitiesListModel     capabilitiesListModel    = new CapabilitiesListModel(
                                                                                               LicenseConstants.CAPABILITIES_SUITE_FX);
  /**
   * Backs the left list of the capabilities dialog and starts with every capability. The add and
   * remove buttons move names between this model and licensedCapabitltiesModel, so a name sits in
   * one list or the other.
   */
  private final CapabilitiesListModel     availableCapabiltiesModel = new CapabilitiesListModel(
                                                                                                LicenseConstants.CAPABILITIES_ALL);
  /**
   * Backs the right list of the capabilities dialog and starts empty; the dialog's OK button
   * copies its contents into capabilitiesListModel.
   */
  private final CapabilitiesListModel     licensedCapabitltiesModel = new CapabilitiesListModel();
  /**
   * A user-level node keyed by this class's package, so the stored directories persist across
   * program runs for the same OS user.
   */
  private static final Preferences        PREF                     = Preferences.userNodeForPackage(MainFrame.class);
  /**
   * Each chooser is kept between uses, but its directory is reset from PREF every time its Browse
   * button is pressed.
   */
  private final JFileChooser              privateKeyFileChooser    = new JFileChooser();
  private final JFileChooser              outputFileChooser        = new JFileChooser();

  /**
   * Only builds the components. No combo box event fires here, so the initial capability set is
   * the one from the field initializer, not one produced by generateCapabilities.
   */
  public MainFrame() {
    initComponents();
  }

  /**
   * Creates, configures and lays out the main frame and both dialogs. Each listener is attached
   * after its model is set, so setting up the initial selections fires no handler. Nothing becomes
   * visible here; main shows the frame and buttons show the dialogs.
   */
  private void initComponents() {

    capabilitiesDialog = new JDialog();
    jLabel2 = new JLabel();
    jScrollPane2 = new JScrollPane();
    availableCapabilitiesList = new JList();
    addButton = new JButton();
    addAllButton = new JButton();
    removeButton = new JButton();
    removeAllButton = new JButton();
    jScrollPane3 = new JScrollPane();
    licensedCapabilitiesList = new JList();
    jLabel3 = new JLabel();
    okButton = new JButton();
    cancelButton = new JButton();
    resultDialog = new JDialog();
    jLabel5 = new JLabel();
    resultFileTextField = new JTextField();
    jScrollPane4 = new JScrollPane();
    licenseTextArea = new JTextArea();
    closeButton = new JButton();
    copyToClipboardButton = new JButton();
    licenseTypeLabel = new JLabel();
    licenseNumberLabel = new JLabel();
    licenseNumberTextField = new JTextField();
    licenseeLabel = new JLabel();
    licenseeTextField = new JTextField();
    expirationDateLabel = new JLabel();
    productComboBox = new JComboBox();
    productLabel = new JLabel();
    editionComboBox = new JComboBox();
    editionLabel = new JLabel();
    jSeparator2 = new JSeparator();
    privateKeyLabel = new JLabel();
    privateKeyTextField = new JTextField();
    privateKeyBrowseButton = new JButton();
    outputLicenseLabel = new JLabel();
    outputLicenseTextField = new JTextField();
    outputLicenseBrowseButton = new JButton();
    previewButton = new JButton();
    generateButton = new JButton();
    licenseTypeComboBox = new JComboBox();
    jLabel1 = new JLabel();
    expirationDatePicker = new JXDatePicker();
    // The editor text of the picker is what prepareLicenseBuilder passes on as the expiration
    // date, so this formatter decides the text format the builder receives.
    expirationDatePicker.setFormats(LicenseConstants.dateFormatter());
    jLabel6 = new JLabel();
    serverArrayOffheapCheckBox = new JCheckBox();
    ehcacheOffheapCheckbox = new JCheckBox();
    ehcacheMaxOffHeapLabel = new JLabel();
    tcServerMaxOffHeapLabel = new JLabel();
    serverArrayMaxOffHeapSpinner = new JSpinner();
    // Integer model from 0 to 5000 in steps of 1, starting at 0. The spinner value is joined with
    // the unit box text only when the matching offheap box is ticked.
    serverArrayMaxOffHeapSpinner.setModel(new SpinnerNumberModel(0, 0, 5000, 1));
    serverArrayMaxOffHeapComboBox = new JComboBox();
    ehcacheMaxOffHeapSpinner = new JSpinner();
    ehcacheMaxOffHeapSpinner.setModel(new SpinnerNumberModel(0, 0, 5000, 1));
    ehcacheMaxOffHeapComboBox = new JComboBox();
    tcMaxClientCountLabel = new JLabel();
    maxClientCountSpinner = new JSpinner();
    // Same 0..5000 integer model. Its value is an Integer, which prepareLicenseBuilder relies on
    // when it casts for the greater-than-zero test; 0 means no client limit is set.
    maxClientCountSpinner.setModel(new SpinnerNumberModel(0, 0, 5000, 1));
    editCapabilitiesButton = new JButton();
    exitButton = new JButton();

    capabilitiesDialog.setTitle("Customized set of capabilities");
    // Because the dialog is modal, setVisible(true) in editCapabilitiesButtonActionPerformed
    // blocks until OK or Cancel hides it.
    capabilitiesDialog.setModal(true);

    jLabel2.setText("Avaiable capabilities");

    // The JList only displays the model, so moving names between the two models updates both lists
    // without touching the JList objects.
    availableCapabilitiesList.setModel(availableCapabiltiesModel);
    jScrollPane2.setViewportView(availableCapabilitiesList);

    // The add buttons are coloured green and the remove buttons red, so the direction of each move
    // is visible.
    addButton.setBackground(new java.awt.Color(0, 255, 0));
    addButton.setText(">");
    addButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        addButtonActionPerformed(evt);
      }
    });

    addAllButton.setBackground(new java.awt.Color(0, 255, 0));
    addAllButton.setText(">>");
    addAllButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        addAllButtonActionPerformed(evt);
      }
    });

    removeButton.setBackground(new java.awt.Color(255, 0, 0));
    removeButton.setText("<");
    removeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        removeButtonActionPerformed(evt);
      }
    });

    removeAllButton.setBackground(new java.awt.Color(255, 0, 0));
    removeAllButton.setText("<<");
    removeAllButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        removeAllButtonActionPerformed(evt);
      }
    });

    licensedCapabilitiesList.setModel(licensedCapabitltiesModel);
    jScrollPane3.setViewportView(licensedCapabilitiesList);

    jLabel3.setText("Licensed capabilities");

    okButton.setText("OK");
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        okButtonActionPerformed(evt);
      }
    });

    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cancelButtonActionPerformed(evt);
      }
    });

    // Dialog layout: the available list on the left, a column of the four move buttons, the
    // licensed list on the right at a fixed 135 px width, and an OK/Cancel row below.
    GroupLayout capabilitiesDialogLayout = new GroupLayout(capabilitiesDialog.getContentPane());
    capabilitiesDialog.getContentPane().setLayout(capabilitiesDialogLayout);
    capabilitiesDialogLayout.setHorizontalGroup(capabilitiesDialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(capabilitiesDialogLayout.createSequentialGroup()
            .addGroup(capabilitiesDialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(capabilitiesDialogLayout.createSequentialGroup()
                .addContainerGap().addGroup(capabilitiesDialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addGroup(capabilitiesDialogLayout
                    .createSequentialGroup().addComponent(jLabel2).addGap(58, 58, 58)).addGroup(capabilitiesDialogLayout.createSequentialGroup()
                    .addComponent(jScrollPane2, 0, 0, Short.MAX_VALUE).addGap(18, 18, 18)))
                .addGroup(capabilitiesDialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(addAllButton).addComponent(addButton)
                    .addComponent(removeButton).addComponent(removeAllButton))
                .addGap(18, 18, 18)
                .addGroup(capabilitiesDialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 135, GroupLayout.PREFERRED_SIZE).addComponent(jLabel3))
                .addGap(13, 13, 13))
            .addGroup(capabilitiesDialogLayout.createSequentialGroup().addGap(115, 115, 115).addComponent(okButton).addGap(18, 18, 18).addComponent(cancelButton)))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

    // linkSize gives the listed buttons one common width, that of the widest.
    capabilitiesDialogLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { cancelButton, okButton });
    capabilitiesDialogLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { addAllButton, addButton, removeButton });

    capabilitiesDialogLayout.setVerticalGroup(capabilitiesDialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(capabilitiesDialogLayout
        .createSequentialGroup()
        .addContainerGap()
        .addGroup(capabilitiesDialogLayout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                capabilitiesDialogLayout
                    .createSequentialGroup()
                    .addGroup(
                        capabilitiesDialogLayout
                            .createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel2)
                            .addComponent(jLabel3))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(
                        capabilitiesDialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 181,
                            Short.MAX_VALUE).addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 181, Short.MAX_VALUE)).addGap(18, 18, 18))
            .addGroup(
                GroupLayout.Alignment.TRAILING,
                capabilitiesDialogLayout
                    .createSequentialGroup()
                    .addComponent(addButton)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(addAllButton)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(removeButton)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(removeAllButton)
                    .addGap(49, 49, 49))).addGroup(
            capabilitiesDialogLayout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(cancelButton).addComponent(okButton)).addContainerGap()));

    jLabel5.setText("Licen key was saved to:");

    // Read-only; generateButtonActionPerformed fills it with the path just written.
    resultFileTextField.setEditable(false);
    resultFileTextField.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        resultFileTextFieldActionPerformed(evt);
      }
    });

    licenseTextArea.setColumns(20);
    // Read-only; it is filled from the written file by readFileToTextArea, and the copy button
    // takes its text from here.
    licenseTextArea.setEditable(false);
    licenseTextArea.setRows(5);
    jScrollPane4.setViewportView(licenseTextArea);

    closeButton.setText("Close");
    closeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        closeButtonActionPerformed(evt);
      }
    });

    copyToClipboardButton.setText("Copy to clipboard");
    copyToClipboardButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        copyToClipboardButtonActionPerformed(evt);
      }
    });

    // Result dialog layout: path label and field on top, the license text below at 213 px high,
    // then the copy and close buttons.
    GroupLayout resultDialogLayout = new GroupLayout(resultDialog.getContentPane());
    resultDialog.getContentPane().setLayout(resultDialogLayout);
    resultDialogLayout.setHorizontalGroup(resultDialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
        resultDialogLayout.createSequentialGroup().addContainerGap().addGroup(
            resultDialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                resultDialogLayout.createSequentialGroup().addGroup(
                    resultDialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 532, Short.MAX_VALUE)
                        .addGroup(
                            resultDialogLayout.createSequentialGroup().addComponent(jLabel5).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(resultFileTextField, GroupLayout.DEFAULT_SIZE, 413, Short.MAX_VALUE))).addContainerGap()).addGroup(
                GroupLayout.Alignment.TRAILING,
                resultDialogLayout.createSequentialGroup().addComponent(copyToClipboardButton).addGap(26, 26, 26).addComponent(closeButton).addGap(177, 177, 177)))));
    resultDialogLayout.setVerticalGroup(resultDialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
        resultDialogLayout.createSequentialGroup().addContainerGap().addGroup(
            resultDialogLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel5).addComponent(resultFileTextField,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jScrollPane4, GroupLayout.PREFERRED_SIZE, 213, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
                16, Short.MAX_VALUE).addGroup(
                resultDialogLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(closeButton).addComponent(copyToClipboardButton))
            .addContainerGap()));

    // Closing the window with the frame's close control ends the JVM directly, without the
    // confirmation that the Close button asks for.
    setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
    setTitle("Terracotta License Generator"); // NOI18N
    setName("Terracotta License Generator");
    // The frame is not resizable; the layout uses many fixed gaps sized for the packed width.
    setResizable(false);
    licenseTypeLabel.setText("License Type");

    licenseNumberLabel.setText("License Number");

    licenseNumberTextField.setToolTipText("reference number"); // NOI18N

    licenseeLabel.setText("Licensee");

    licenseeTextField.setToolTipText("customer name"); // NOI18N

    expirationDateLabel.setText("Expiration Date");

    // Choices come from LicenseConstants.PRODUCTS; every later selection rebuilds the capability
    // set for the new product and the current edition.
    productComboBox.setModel(new DefaultComboBoxModel(LicenseConstants.PRODUCTS));
    productComboBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        productComboBoxActionPerformed(evt);
      }
    });

    productLabel.setText("Product");

    // Selecting an edition rebuilds the capability set and enables Edit capabilities only for the
    // edition string "Custom".
    editionComboBox.setModel(new DefaultComboBoxModel(LicenseConstants.EDITIONS));
    editionComboBox.setToolTipText("'Custom' edition allows you to choose capabitlties"); // NOI18N
    editionComboBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        editionComboBoxActionPerformed(evt);
      }
    });

    editionLabel.setText("Edition");

    privateKeyLabel.setText("Private key file");

    privateKeyTextField.setToolTipText("path to private key"); // NOI18N
    privateKeyTextField.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        privateKeyTextFieldActionPerformed(evt);
      }
    });

    // Opens an open-file chooser; the chosen path goes into privateKeyTextField, which Generate
    // passes to the builder as the private key.
    privateKeyBrowseButton.setText("Browse");
    privateKeyBrowseButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        privateKeyBrowseButtonActionPerformed(evt);
      }
    });

    outputLicenseLabel.setText("Output license");

    outputLicenseTextField.setToolTipText("path to where you want to save generated license"); // NOI18N

    // Opens a save chooser; the chosen path goes into outputLicenseTextField, which Generate
    // writes to.
    outputLicenseBrowseButton.setText("Browse");
    outputLicenseBrowseButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        outputLicenseBrowseButtonActionPerformed(evt);
      }
    });

    previewButton.setText("Preview");
    previewButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        previewButtonActionPerformed(evt);
      }
    });

    generateButton.setText("Generate");
    generateButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        generateButtonActionPerformed(evt);
      }
    });

    // Choosing "Trial" fills the expiration date with now plus thirty days; choosing any other
    // type clears the date text.
    licenseTypeComboBox.setModel(new DefaultComboBoxModel(LicenseConstants.LICENSE_TYPES));
    licenseTypeComboBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        licenseTypeComboBoxActionPerformed(evt);
      }
    });

    jLabel1.setFont(new java.awt.Font("Tahoma", 1, 11));
    jLabel1.setForeground(new java.awt.Color(51, 51, 255));
    jLabel1.setText("Terracotta 3.4.0+, Ehcache 2.3.0+ and Monitor 1.0.2+");

    expirationDatePicker.setToolTipText("YYYY-MM-DD");

    jLabel6.setText("Big Memory");

    serverArrayOffheapCheckBox.setText("server array offheap");
    serverArrayOffheapCheckBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        serverArrayOffheapCheckBoxActionPerformed(evt);
      }
    });

    ehcacheOffheapCheckbox.setText("ehcache offheap");
    ehcacheOffheapCheckbox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        ehcacheOffheapCheckboxActionPerformed(evt);
      }
    });

    ehcacheMaxOffHeapLabel.setText("ehcache.maxOffHeap");
    ehcacheMaxOffHeapLabel.setToolTipText("max offheap size for Ehcache");

    tcServerMaxOffHeapLabel.setText("terracotta.serverArray.maxOffHeap"); // NOI18N
    tcServerMaxOffHeapLabel.setToolTipText("max offheap size for L2");

    serverArrayMaxOffHeapSpinner.setToolTipText("max offheap size for L2");
    // The spinner stays disabled until the serverArrayOffheapCheckBox is ticked; its handler
    // switches the enabled state to match the box.
    serverArrayMaxOffHeapSpinner.setEnabled(false);

    // The unit letter is appended to the spinner number, so 4 with "G" becomes the string "4G" in
    // the builder.
    serverArrayMaxOffHeapComboBox.setModel(new DefaultComboBoxModel(new String[] { "G", "M" }));
    serverArrayMaxOffHeapComboBox.setToolTipText("Gigabyte or Megabyte");

    ehcacheMaxOffHeapSpinner.setToolTipText("max offheap size for Ehcache");
    // Disabled until ehcacheOffheapCheckbox is ticked, the same as the server array spinner.
    ehcacheMaxOffHeapSpinner.setEnabled(false);

    ehcacheMaxOffHeapComboBox.setModel(new DefaultComboBoxModel(new String[] { "G", "M" }));
    ehcacheMaxOffHeapComboBox.setToolTipText("Gigabyte or Megabyte");

    tcMaxClientCountLabel.setText("Max Client Count"); // NOI18N
    tcMaxClientCountLabel.setToolTipText("max number of L1");

    maxClientCountSpinner.setToolTipText("max number of L1");

    editCapabilitiesButton.setText("Edit capabilities");
    editCapabilitiesButton.setToolTipText("Modify capabilities list");
    // Disabled at start; editionComboBoxActionPerformed enables it only while "Custom" is
    // selected.
    editCapabilitiesButton.setEnabled(false);
    editCapabilitiesButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        editCapabilitiesButtonActionPerformed(evt);
      }
    });

    exitButton.setText("Close");
    exitButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        exitButtonActionPerformed(evt);
      }
    });

    // Main layout, top to bottom: the title label, the form rows with Edit capabilities beside the
    // edition box, the client count row, the two offheap rows, a separator, Preview, the key and
    // output path rows, then Generate and Close.
    GroupLayout layout = new GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
        layout.createSequentialGroup().addGap(182, 182, 182).addComponent(previewButton, GroupLayout.DEFAULT_SIZE, 87, Short.MAX_VALUE).addGap(193, 193, 193))
        .addGroup(
            layout.createSequentialGroup().addContainerGap().addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(privateKeyLabel).addComponent(outputLicenseLabel)).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED).addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(privateKeyTextField, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                    .addComponent(outputLicenseTextField, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(outputLicenseBrowseButton).addComponent(privateKeyBrowseButton))
                .addGap(54, 54, 54))
        .addGroup(
            layout.createSequentialGroup().addContainerGap().addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 414, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(38, Short.MAX_VALUE))
        .addGroup(layout.createSequentialGroup().addContainerGap().addComponent(tcMaxClientCountLabel).addContainerGap(370, Short.MAX_VALUE))
        .addGroup(
            layout.createSequentialGroup().addContainerGap().addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                    layout.createSequentialGroup().addComponent(jLabel6).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 351,
                        GroupLayout.PREFERRED_SIZE)).addGroup(
                    layout.createSequentialGroup().addGroup(
                        layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addGroup(
                            layout.createSequentialGroup().addComponent(ehcacheOffheapCheckbox).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
                                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(ehcacheMaxOffHeapLabel)).addGroup(
                            layout.createSequentialGroup().addComponent(serverArrayOffheapCheckBox).addGap(18, 18, 18).addComponent(tcServerMaxOffHeapLabel)))
                        .addGap(4, 4, 4).addGroup(
                            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                                layout.createSequentialGroup().addComponent(serverArrayMaxOffHeapSpinner, GroupLayout.DEFAULT_SIZE, 47, Short.MAX_VALUE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(serverArrayMaxOffHeapComboBox,
                                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGroup(
                                layout.createSequentialGroup().addComponent(ehcacheMaxOffHeapSpinner, GroupLayout.DEFAULT_SIZE, 47, Short.MAX_VALUE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(ehcacheMaxOffHeapComboBox, GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))).addGap(46, 46, 46)).addGroup(
                layout.createSequentialGroup().addContainerGap().addGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                        GroupLayout.Alignment.TRAILING,
                        layout.createSequentialGroup().addGroup(
                            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                                layout.createSequentialGroup().addComponent(licenseTypeLabel).addGap(42, 42, 42)).addGroup(
                                layout.createSequentialGroup().addGroup(
                                    layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(licenseNumberLabel,
                                        GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 127, Short.MAX_VALUE).addComponent(editionLabel,
                                        GroupLayout.DEFAULT_SIZE, 127, Short.MAX_VALUE).addComponent(licenseeLabel, GroupLayout.DEFAULT_SIZE, 127,
                                        Short.MAX_VALUE).addComponent(expirationDateLabel))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))).addGroup(
                            layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(editionComboBox, 0, 191, Short.MAX_VALUE).addComponent(
                                productComboBox, 0, 191, Short.MAX_VALUE).addComponent(expirationDatePicker, GroupLayout.Alignment.LEADING,
                                GroupLayout.DEFAULT_SIZE, 191, Short.MAX_VALUE).addComponent(licenseeTextField, GroupLayout.Alignment.LEADING,
                                GroupLayout.DEFAULT_SIZE, 191, Short.MAX_VALUE).addComponent(licenseNumberTextField, GroupLayout.DEFAULT_SIZE, 191,
                                Short.MAX_VALUE).addComponent(licenseTypeComboBox, GroupLayout.Alignment.LEADING, 0, 191, Short.MAX_VALUE).addComponent(
                                maxClientCountSpinner, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 91,
                                GroupLayout.PREFERRED_SIZE))).addGroup(
                        layout.createSequentialGroup().addComponent(productLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGap(
                            285, 285, 285))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(editCapabilitiesButton).addGap(19, 19, 19))
                .addGroup(
                    layout.createSequentialGroup().addGap(68, 68, 68).addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 310, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(84, Short.MAX_VALUE)).addGroup(
                    layout.createSequentialGroup().addGap(135, 135, 135).addComponent(generateButton, GroupLayout.PREFERRED_SIZE, 81,
                        GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(exitButton).addContainerGap(147, Short.MAX_VALUE)));

    // Generate, Close and Preview get one common width.
    layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { generateButton, exitButton, previewButton });

    layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
        layout.createSequentialGroup().addContainerGap().addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE).addPreferredGap(
            LayoutStyle.ComponentPlacement.RELATED).addGroup(
            layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(licenseTypeLabel).addComponent(licenseTypeComboBox,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(licenseNumberLabel).addComponent(licenseNumberTextField,
                    GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(licenseeTextField, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(licenseeLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(expirationDatePicker, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(expirationDateLabel)).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED).addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(productLabel).addComponent(productComboBox, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(editionLabel).addGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(editionComboBox, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(editCapabilitiesButton))).addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                    layout.createSequentialGroup().addGap(9, 9, 9).addComponent(tcMaxClientCountLabel).addGap(17, 17, 17).addComponent(jLabel6)).addGroup(
                    layout.createSequentialGroup().addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(maxClientCountSpinner,
                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED).addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(serverArrayOffheapCheckBox).addComponent(tcServerMaxOffHeapLabel).addComponent(
                    serverArrayMaxOffHeapSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(
                    serverArrayMaxOffHeapComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED).addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(ehcacheOffheapCheckbox).addComponent(ehcacheMaxOffHeapSpinner).addComponent(
                    ehcacheMaxOffHeapComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(
                    ehcacheMaxOffHeapLabel)).addGap(18, 18, 18).addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(previewButton).addGap(20, 20, 20).addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(privateKeyLabel).addComponent(privateKeyTextField,
                    GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(privateKeyBrowseButton)).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED).addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(outputLicenseTextField, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(outputLicenseLabel).addComponent(outputLicenseBrowseButton))
            .addGap(18, 18, 18).addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(generateButton).addComponent(exitButton)).addContainerGap()));

    // pack sizes the frame to its preferred layout size; main centres it afterwards.
    pack();
  }

  private void privateKeyTextFieldActionPerformed(ActionEvent evt) {
  }

  /**
   * Builds an unsigned license from the current form and passes the License object as the message.
   * JOptionPane shows a message object that is not a component as its toString text. Any exception
   * from reading the form or building is shown by its message, and nothing is written.
   */
  private void previewButtonActionPerformed(ActionEvent evt) {
    try {
      JOptionPane.showMessageDialog(this, generateUnsignedLicense(), "Preview: unsigned license", JOptionPane.INFORMATION_MESSAGE);
    } catch (Exception e) {
      JOptionPane.showMessageDialog(this, e.getMessage(), "Input error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Copies each selected value to a string, adds the names to the licensed model and removes them
   * from the available model. Both selections are then cleared, so no selected index is left
   * pointing at a shifted row. With nothing selected the lists are unchanged.
   */
  private void addButtonActionPerformed(ActionEvent evt) {
    List<String> selectedCapalities = new ArrayList<String>();
    for (Object o : availableCapabilitiesList.getSelectedValues()) {
      selectedCapalities.add(o.toString());
    }
    licensedCapabitltiesModel.addAll(selectedCapalities);
    availableCapabiltiesModel.removeAll(selectedCapalities);
    availableCapabilitiesList.clearSelection();
    licensedCapabilitiesList.clearSelection();
  }

  /**
   * Only hides the dialog. Names already moved stay where they are in the two dialog models, so
   * reopening shows the same lists, while capabilitiesListModel is left untouched.
   */
  private void cancelButtonActionPerformed(ActionEvent evt) {
    capabilitiesDialog.setVisible(false);
  }

  private void productComboBoxActionPerformed(ActionEvent evt) {
    // Rebuilds the capability set for the new product; this discards edits made through the dialog
    // unless the edition is "Custom".
    generateCapabilities();
  }

  private void editionComboBoxActionPerformed(ActionEvent evt) {
    generateCapabilities();
    // Rebuilds first and then sets the button state. The test is an exact match on the edition
    // text "Custom".
    editCapabilitiesButton.setEnabled(editionComboBox.getSelectedItem().toString().equals("Custom"));
  }

  /**
   * For a fixed edition, replaces the whole set with the factory set for the product and edition
   * pair. For "Custom", it keeps whatever set is current, such as the one from the last OK. It
   * then adds or removes each offheap name to match its box; for example, a fixed edition with
   * only the server array box ticked gives the factory set plus "server array offheap".
   */
  private void generateCapabilities() {
    String product = productComboBox.getSelectedItem().toString();
    String edition = editionComboBox.getSelectedItem().toString();
    if (!"Custom".equals(edition)) {
      capabilitiesListModel.setCapabilities(CapabilitiesFactory.getCapabilitiesFor(product, edition));
    }

    // Unticking removes only this name, so a factory set that does not contain it is left as it
    // was.
    if (serverArrayOffheapCheckBox.isSelected()) {
      capabilitiesListModel.addCapability("server array offheap");
    } else {
      capabilitiesListModel.removeCapability("server array offheap");
    }

    if (ehcacheOffheapCheckbox.isSelected()) {
      capabilitiesListModel.addCapability("ehcache offheap");
    } else {
      capabilitiesListModel.removeCapability("ehcache offheap");
    }
  }

  /**
   * Commits the dialog's right-hand list as the capability set, replacing what generateCapabilities
   * produced, but keeping the capability of each ticked offheap box. The dialog is hidden first,
   * which returns control from the modal setVisible(true) in editCapabilitiesButtonActionPerformed.
   */
  private void okButtonActionPerformed(ActionEvent evt) {
    capabilitiesDialog.setVisible(false);
    // An empty right-hand list gives a set holding only the names of the ticked offheap boxes, or
    // an empty set if neither is ticked.
    capabilitiesListModel.setCapabilities(licensedCapabitltiesModel.getCapabilities());
    if (serverArrayOffheapCheckBox.isSelected()) { capabilitiesListModel.addCapability("server array offheap"); }
    if (ehcacheOffheapCheckbox.isSelected()) { capabilitiesListModel.addCapability("ehcache offheap"); }
  }

  private void addAllButtonActionPerformed(ActionEvent evt) {
    // Moves every available name in one step; afterwards the available list is empty and the
    // licensed list holds everything.
    Set<String> availableCapabilities = availableCapabiltiesModel.getCapabilities();
    licensedCapabitltiesModel.addAll(availableCapabilities);
    availableCapabiltiesModel.removeAll(availableCapabilities);
    availableCapabilitiesList.clearSelection();
    licensedCapabilitiesList.clearSelection();
  }

  private void removeAllButtonActionPerformed(ActionEvent evt) {
    // The reverse of add-all: the licensed list ends empty and every name returns to the available
    // list.
    Set<String> licensedCapabilities = licensedCapabitltiesModel.getCapabilities();
    licensedCapabitltiesModel.removeAll(licensedCapabilities);
    availableCapabiltiesModel.addAll(licensedCapabilities);
    availableCapabilitiesList.clearSelection();
    licensedCapabilitiesList.clearSelection();
  }

  /**
   * Mirror of addButtonActionPerformed: moves the selected licensed names back to the available
   * model, then clears both selections.
   */
  private void removeButtonActionPerformed(ActionEvent evt) {
    List<String> selectedCapalities = new ArrayList<String>();
    for (Object o : licensedCapabilitiesList.getSelectedValues()) {
      selectedCapalities.add(o.toString());
    }
    licensedCapabitltiesModel.removeAll(selectedCapalities);
    availableCapabiltiesModel.addAll(selectedCapalities);
    availableCapabilitiesList.clearSelection();
    licensedCapabilitiesList.clearSelection();
  }

  private void privateKeyBrowseButtonActionPerformed(ActionEvent evt) {
    // The default "." makes the first use start in the process working directory, before any
    // directory has been stored.
    privateKeyFileChooser.setCurrentDirectory(new File(PREF.get(PRIVATE_KEY_CURRENT_DIR, ".")));
    int option = privateKeyFileChooser.showOpenDialog(this);
    File selectedFile = privateKeyFileChooser.getSelectedFile();
    // Only an approved, non-null selection updates the remembered directory and the path field. The
    // stored directory is the file's parent, not the file itself.
    if (option == JFileChooser.APPROVE_OPTION && selectedFile != null) {
      PREF.put(PRIVATE_KEY_CURRENT_DIR, privateKeyFileChooser.getSelectedFile().getParent());
      privateKeyTextField.setText(selectedFile.getAbsolutePath());
    }
  }

  private void outputLicenseBrowseButtonActionPerformed(ActionEvent evt) {
    // Starts in the remembered output directory, or the working directory on first use.
    File currentDir = new File(PREF.get(OUTPUT_CURRENT_DIR, "."));
    outputFileChooser.setCurrentDirectory(currentDir);
    // Preselects a default key file name inside that directory, so accepting the dialog without
    // typing gives a full file path.
    outputFileChooser.setSelectedFile(new File(currentDir, "terracotta-license.key"));
    int option = outputFileChooser.showSaveDialog(this);
    File selectedFile = outputFileChooser.getSelectedFile();
    if (option == JFileChooser.APPROVE_OPTION && selectedFile != null) {
      PREF.put(OUTPUT_CURRENT_DIR, outputFileChooser.getSelectedFile().getParent());
      outputLicenseTextField.setText(selectedFile.getAbsolutePath());
    }
  }

  /**
   * Writes a signed license to the path in the output field. If the file exists, the user is asked
   * first, and any answer but Yes, closing the question included, returns without touching it. Any
   * failure in building, signing or writing is shown as an "Input error" message and the result
   * dialog is not opened.
   */
  private void generateButtonActionPerformed(ActionEvent evt) {
    // The path is used exactly as typed, whether or not it came from Browse.
    String outputFile = outputLicenseTextField.getText();
    try {
      File output = new File(outputFile);
      if (output.exists()) {
        int option = JOptionPane.showOptionDialog(this, "File " + output.getAbsolutePath()
                                                        + " exists. Do you want to overwite it?", "File exists", JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.QUESTION_MESSAGE, null, null, null);
        if (option != JOptionPane.YES_OPTION) { return; }
      }
      // The private key is set here and not in prepareLicenseBuilder, because Preview shares that
      // builder and needs no key.
      LicenseBuilder builder = prepareLicenseBuilder();
      builder.setPrivateKey(privateKeyTextField.getText());
      License license = builder.createLicense();
      // The license is written before the dialog is filled, so the dialog shows the file as read
      // back from disk rather than the object in memory.
      license.toFile(outputFile);

      resultFileTextField.setText(outputFile);
      readFileToTextArea(outputFile, licenseTextArea);
      // The dialog is packed, then positioned over the frame, then shown. It is never set modal,
      // so setVisible returns at once and the frame stays usable.
      resultDialog.pack();
      resultDialog.setLocationRelativeTo(this);
      resultDialog.setVisible(true);
    } catch (Exception e) {
      JOptionPane.showMessageDialog(this, e.getMessage(), "Input error", JOptionPane.ERROR_MESSAGE);
    }
  }

  private void licenseTypeComboBoxActionPerformed(ActionEvent evt) {
    // Trial sets a real date: chosen at time T, the picker holds T + 2,592,000,000 ms. Other types
    // clear only the editor text, which is the value prepareLicenseBuilder checks.
    if (licenseTypeComboBox.getSelectedItem().equals("Trial")) {
      expirationDatePicker.setDate(new Date(System.currentTimeMillis() + DEFAULT_TRIAL_PERIOD));
    } else {
      expirationDatePicker.getEditor().setText("");
    }
  }

  private void resultFileTextFieldActionPerformed(ActionEvent evt) {
  }

  private void closeButtonActionPerformed(ActionEvent evt) {
    // Only hides the result dialog; its text stays until the next Generate replaces it.
    resultDialog.setVisible(false);
  }

  private void copyToClipboardButtonActionPerformed(java.awt.event.ActionEvent evt) {
    // The StringSelection is passed as both the contents and the clipboard owner, as the standard
    // AWT pattern allows.
    StringSelection data = new StringSelection(licenseTextArea.getText());
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(data, data);
  }

  private void serverArrayOffheapCheckBoxActionPerformed(ActionEvent evt) {
    // Enables the size spinner only while the box is ticked, then rebuilds the set so the "server
    // array offheap" name follows the box.
    serverArrayMaxOffHeapSpinner.setEnabled(serverArrayOffheapCheckBox.isSelected());
    generateCapabilities();
  }

  private void editCapabilitiesButtonActionPerformed(ActionEvent evt) {
    // The dialog is packed and centred over the frame each time it opens. The two list models are
    // not reset from capabilitiesListModel, so the dialog shows whatever state it was last left
    // in.
    capabilitiesDialog.pack();
    capabilitiesDialog.setLocationRelativeTo(this);
    capabilitiesDialog.setVisible(true);

  }

  private void ehcacheOffheapCheckboxActionPerformed(ActionEvent evt) {
    // Same pattern as the server array box, for the ehcache spinner and the "ehcache offheap"
    // name.
    ehcacheMaxOffHeapSpinner.setEnabled(ehcacheOffheapCheckbox.isSelected());
    generateCapabilities();
  }

  private void exitButtonActionPerformed(ActionEvent evt) {
    // Only a Yes answer exits; No or closing the confirmation leaves the frame open.
    int answer = JOptionPane.showConfirmDialog(this, "Are you sure to exit?", "Confirm", JOptionPane.YES_NO_OPTION);
    if (answer == JOptionPane.YES_OPTION) {
      dispose();
      System.exit(0);
    }
  }

  /**
   * Reads the form into a new builder without a private key, for Preview and Generate. Licensee
   * and number are trimmed. Each optional value is set only when present: a non-empty date, a
   * client count above 0, and an offheap size only while its box is ticked. The capability set is
   * taken last from capabilitiesListModel.
   */
  private LicenseBuilder prepareLicenseBuilder() {
    LicenseBuilder builder = new LicenseBuilder();
    builder.setProduct(productComboBox.getSelectedItem().toString());
    builder.setEdition(editionComboBox.getSelectedItem().toString());
    builder.setLicensee(licenseeTextField.getText().trim());
    builder.setLicenseNumber(licenseNumberTextField.getText().trim());
    builder.setLicenseType(licenseTypeComboBox.getSelectedItem().toString());
    // The date is passed as the editor text, in the format set on the picker, and not as a Date
    // object; an empty editor leaves the date unset.
    if (!expirationDatePicker.getEditor().getText().equals("")) {
      builder.setExpirationDate(expirationDatePicker.getEditor().getText());
    }
    // The cast holds because the spinner uses an integer SpinnerNumberModel. With the default 0 no
    // client count is set, while 25 is passed as the string "25".
    if ((Integer) maxClientCountSpinner.getValue() > 0) {
      builder.setTerracottaMaxClientCount(maxClientCountSpinner.getValue().toString());
    }
    if (ehcacheOffheapCheckbox.isSelected()) {
      // Number and unit are joined with no separator, so 512 with "M" becomes "512M".
      builder.setEhcacheMaxOffheap(ehcacheMaxOffHeapSpinner.getValue().toString() + ehcacheMaxOffHeapComboBox.getSelectedItem().toString());
    }
    if (serverArrayOffheapCheckBox.isSelected()) {
      builder.setTerracottaServerArrayMaxOffheap(serverArrayMaxOffHeapSpinner.getValue().toString()
                                                 + serverArrayMaxOffHeapComboBox.getSelectedItem().toString());
    }
    builder.setCapabilities(capabilitiesListModel.getCapabilities());

    return builder;
  }

  /**
   * The same builder state as Generate uses, without a key and without writing anything.
   */
  private License generateUnsignedLicense() {
    return prepareLicenseBuilder().createUnsignedLicense();
  }

  /**
   * Reads the file line by line and appends "\n" after each line. Any line ending in the file
   * becomes "\n", and the text always ends with one even if the file did not. Setting the caret to
   * 0 scrolls the view to the top. The reader is closed in finally even when reading fails, and an
   * IOException reaches Generate's catch block.
   */
  private void readFileToTextArea(String file, JTextArea textArea) throws IOException {
    BufferedReader in = null;
    try {
      in = new BufferedReader(new FileReader(file));
      String line = null;
      StringBuilder sb = new StringBuilder();
      while ((line = in.readLine()) != null) {
        sb.append(line).append("\n");
      }
      textArea.setText(sb.toString());
      textArea.setCaretPosition(0);
    } finally {
      IOUtils.closeQuietly(in);
    }
  }

  public static void main(String args[]) {
    /* Use the platform look and feel */
    try {
      // The look and feel is set before any component exists, so every component picks it up. On
      // failure the error is printed and the default look is kept.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      System.out.println("Error setting native LAF: " + e);
    }

    /*
     * Create and display the form
     */
    java.awt.EventQueue.invokeLater(new Runnable() {

      @Override
      public void run() {
        MainFrame mf = new MainFrame();
        // A null reference centres the frame on the screen.
        mf.setLocationRelativeTo(null);
        mf.setVisible(true);
      }
    });
  }

  /**
   * Component fields assigned once in initComponents and read by the handlers above.
   */
  private JButton           addAllButton;
  private JButton           addButton;
  private JList             availableCapabilitiesList;
  private JButton           cancelButton;
  private JDialog           capabilitiesDialog;
  private JButton           closeButton;
  private JButton           copyToClipboardButton;
  private JButton           editCapabilitiesButton;
  private JComboBox         editionComboBox;
  private JLabel            editionLabel;
  private JComboBox         ehcacheMaxOffHeapComboBox;
  private JLabel            ehcacheMaxOffHeapLabel;
  private JSpinner          ehcacheMaxOffHeapSpinner;
  private JCheckBox         ehcacheOffheapCheckbox;
  private JLabel            expirationDateLabel;
  private JXDatePicker      expirationDatePicker;
  private JButton           generateButton;
  private JButton           exitButton;
  private JLabel            jLabel1;
  private JLabel            jLabel2;
  private JLabel            jLabel3;
  private JLabel            jLabel5;
  private JLabel            jLabel6;
  private JScrollPane       jScrollPane2;
  private JScrollPane       jScrollPane3;
  private JScrollPane       jScrollPane4;
  private JSeparator        jSeparator2;
  private JLabel            licenseNumberLabel;
  private JTextField        licenseNumberTextField;
  private JTextArea         licenseTextArea;
  private JComboBox         licenseTypeComboBox;
  private JLabel            licenseTypeLabel;
  private JList             licensedCapabilitiesList;
  private JLabel            licenseeLabel;
  private JTextField        licenseeTextField;
  private JSpinner          maxClientCountSpinner;
  private JButton           okButton;
  private JButton           outputLicenseBrowseButton;
  private JLabel            outputLicenseLabel;
  private JTextField        outputLicenseTextField;
  private JButton           previewButton;
  private JButton           privateKeyBrowseButton;
  private JLabel            privateKeyLabel;
  private JTextField        privateKeyTextField;
  private JComboBox         productComboBox;
  private JLabel            productLabel;
  private JButton           removeAllButton;
  private JButton           removeButton;
  private JDialog           resultDialog;
  private JTextField        resultFileTextField;
  private JComboBox         serverArrayMaxOffHeapComboBox;
  private JSpinner          serverArrayMaxOffHeapSpinner;
  private JCheckBox         serverArrayOffheapCheckBox;
  private JLabel            tcMaxClientCountLabel;
  private JLabel            tcServerMaxOffHeapLabel;
}
