package org.quarorio.license;

import java.util.Properties;

public class EnterpriseLicense extends AbstractLicense {

  /**
   * Platform line separator, so the text differs between Windows and Unix hosts.
   */
  private static final String NEWLINE    = System.getProperty("line.separator");

  public EnterpriseLicense(Properties properties) {
    super(properties);
  }
  
  @Override
  public String toString() {
    // Main fields come first, then restrictions, each in the order of its constant list.
    StringBuffer sb = new StringBuffer();
    addMainFields(sb);
    addSettings(sb);    
    return sb.toString();
  }
  
  /**
   * Adds a property to our builder
   */
  private StringBuffer addLine(StringBuffer sb, String key, String value) {
    return sb.append(key).append(": ").append(value).append(NEWLINE);
  }
  
  private StringBuffer addMainFields(StringBuffer sb) {
    // A missing required field throws LicenseException, so toString can fail on an incomplete
    // license.
    for(String field : LicenseConstants.MAIN_FIELDS) {
      String value = properties.getProperty(field);
      if(!LicenseConstants.OPTIONAL_MAIN_FIELDS.contains(field) && value == null) {
        throw new LicenseException("Required license field not found: " + field);
      } else if(value != null) {
        addLine(sb, field, value);
      }
    }
    return sb;
  }
  
  private StringBuffer addSettings(StringBuffer sb) {
    for(String setting : LicenseConstants.LICENSE_RESTRICTIONS) {
      String value = properties.getProperty(setting);
      // Absent restrictions are left out rather than printed as null.
      if(value != null) addLine(sb, setting, value);
    }
    return sb;
  }

}
