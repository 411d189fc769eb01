/*
 * Static helpers with no shared state: reading a version string from a bundled text resource,
 * escaping text for markup output, rendering a chart to PNG, searching a JSF component tree,
 * reading request headers, cookies and body, and checking system properties and per-session
 * memory. Each method works only on its arguments, system properties, the global LogManager or the
 * AppsTraceRepository configuration. Debug messages go to AppsTraceRepository.dbg() and are
 * written only when the repository config's check(0) returns true. Several methods absorb failures
 * and fall back to a default such as "Unknown", false, null or an empty result instead of
 * throwing.
 */
package oracle.apps.appstrace.ui.utilities;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogManager;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import oracle.apps.appstrace.core.data.AppsTraceRepository;
import oracle.apps.appstrace.core.data.AppsTraceSession;
import oracle.dss.dataView.Titles;
import oracle.dss.graph.CommonGraph;
import oracle.dss.graph.O1Title;
import oracle.dss.graph.Y1Title;

//This class holds methods free of UI constraints.
public final class GeneralUtilities {
    
    /////////////////
    // Constructor //
    /////////////////
    private GeneralUtilities() {}
    
    ////////////////
    // Operations //
    ////////////////
    
    //This method extracts the version of this instrumentation code, from the about.txt file.
    public static String extractVersion() {
                // Returned unchanged when the resource is missing or unreadable, or when it has no
                // line containing the marker.
                String lVersion = "Unknown";
                // getResource returns null when the resource is absent, so the openConnection call
                // below throws NullPointerException; the second catch absorbs it and the result
                // stays "Unknown".
                URL lAboutFile = GeneralUtilities.class.getResource("/oracle/apps/financials/commonModules/appstrace/resources/About.txt");
                BufferedReader lBR = null;
                try {
                    lBR = new BufferedReader(new InputStreamReader(lAboutFile.openConnection().getInputStream()));
                    String lLineRead = null;
                    while ((lLineRead = lBR.readLine()) != null) {
                            // Only the first line holding "Version: " is used, and any text before
                            // the marker on that line is dropped: "Release Version:  X1 " yields
                            // "X1" after trimming.
                            final int LOC_OF_VERSION_STRING =  lLineRead.indexOf("Version: ");                        
                            if (LOC_OF_VERSION_STRING != -1) {
                               lVersion = lLineRead.substring(LOC_OF_VERSION_STRING + "Version: ".length());
                               lVersion = lVersion.trim();
                               break;
                            }   
                    }
                } catch (IOException aLogUnavailable) {
                    //Just move on.
                } catch (NullPointerException lFileNotFound) {
                    //Just move on.
                } finally {
                    // Closing happens in finally so the reader is released on both the normal and
                    // the exception path; a failed close is ignored.
                    try {
                        if (lBR !=null)
                            lBR.close();
                    } catch (IOException aLogUnavailable) {
                        //Just move on.
                    }
                }
                return lVersion;
    }    
    
    //This method prepares the string to be written out via response.write(...)
    //to an HTML/JSP/XML page without corrupting it.
    public static String escapeXML(String aUnsafeString) {
        // Null and empty input are returned as the same reference, so a null argument gives null
        // back.
        if (aUnsafeString == null || aUnsafeString.length() == 0) {
            return aUnsafeString;
        } else {
            final int LENGTH_OF_UNSAFE_STRING = aUnsafeString.length();
            StringBuffer lSafeString = new StringBuffer();
            char lCharacter;
            // Every character is copied unchanged except the four cases below, so a<b & "c"
            // becomes a&lt;b &amp; &quot;c&quot;. The ampersand is replaced wherever it occurs, so
            // text that already holds an entity such as &lt; comes out as &amp;lt;.
            for (int lVal = 0; lVal < LENGTH_OF_UNSAFE_STRING; lVal++) {
                lCharacter = aUnsafeString.charAt(lVal);
                switch (lCharacter) {
                          case '"' :
                          {
                              lSafeString.append("&quot;");
                              break;
                          }
                          case '&' :
                          {
                              lSafeString.append("&amp;");
                              break;
                          }
                          case '<' :
                          {
                              lSafeString.append("&lt;");
                              break;
                          }
                          case '>' :
                          {
                              lSafeString.append("&gt;");
                              break;
                          } 
                          default: 
                          {
                              lSafeString.append(lCharacter);
                          } 
                    }
            }
            return lSafeString.toString();        
        }
    }
    
    //This method creates a graph.
    //Its callers typically are interested only for the side-effect.
    public static void createGraph(OutputStream aOS, ArrayList<Object[]> aData, int aType, String aChartTitle, String aO1Title, String aY1Title) {
        // Any exception raised while building or exporting the chart is swallowed, so the caller
        // gets no sign of failure and aOS may receive no image.
        try {
            CommonGraph lGraph = new CommonGraph();
            lGraph.setTabularData(aData);
            Dimension lDim = new Dimension();
            // Every chart is rendered at the same fixed size of 800 by 300 pixels.
            lDim.setSize(800, 300);
            lGraph.setImageSize(lDim);
            lGraph.setGraphType(aType);
            // Each of the three titles is set only when the graph returns a title object for it,
            // and a null title argument is shown as "Unknown".
            Titles lChartTitle = lGraph.getTitle();
            if (lChartTitle != null) {
                lChartTitle.setText(aChartTitle != null ? aChartTitle : "Unknown");
                lChartTitle.setVisible(true);
            }
            O1Title lO1Title = lGraph.getO1Title();
            if (lO1Title != null) {
               lO1Title.setText(aO1Title != null ? aO1Title : "Unknown");
               lO1Title.setVisible(true);
            }
            Y1Title lY1Title = lGraph.getY1Title();
            if (lY1Title != null) {
               lY1Title.setText(aY1Title != null ? aY1Title : "Unknown");
               lY1Title.setVisible(true);
            }
            // The PNG goes to the caller's stream; this method does not close aOS, so the caller
            // still owns it.
            lGraph.exportToPNG(aOS);
        } catch (Exception aUnable) {
            //just move on.
        }
    }    
    
    //This method prints all Java loggers.
    public static void printAllLoggerNames() {
        LogManager lLM = LogManager.getLogManager();
        if (lLM == null) return;
        Enumeration<String> lE = lLM.getLoggerNames();
        if (lE == null) return;
        // The names are copied into a list and sorted so the debug lines come out in alphabetical
        // order; the list is built even when check(0) is false and nothing gets logged.
        ArrayList<String> lLoggerNames = Collections.list(lE);
        Collections.sort(lLoggerNames);
        for (String lLoggerName : lLoggerNames) {
             if (AppsTraceRepository.getConfig().check(0)) {
                AppsTraceRepository.dbg().log("GeneralUtilities.printAllLoggerNames()", "Logger: [" + lLoggerName + "]");
             }
        }
    }    

    //This method multiplies any given character by the specified number of times.
    public static String multiplyCharacters(char aChar, int someTimes) {
        StringBuffer lResult = new StringBuffer();
        // someTimes is tested before it is decremented, so a count of zero or less returns an
        // empty string; ('-', 3) runs three times and gives "---".
        while (someTimes-- > 0) {
               lResult.append(aChar);
        }
        return lResult.toString();
    }
    
    //This method provides the MAX length of all members in the given aMembers arraylist.
    public static int longestLength(ArrayList<String> aMembers) {
        // Starts at -1, so an empty list returns -1 rather than 0; for ["ab", "abcd"] the loop
        // raises it to 2 and then to 4.
        int lLongestLength = -1;
        int lTemp = -1;
        for (String lMember : aMembers) {
            lTemp = lMember.length();
            if (lTemp > lLongestLength)
                lLongestLength = lTemp;
        }
        return lLongestLength;
    }
    
    //This method returns the component identified by the specified ClientId from the specified root
    //component's hierarchy.
    //See the specification for UIComponent class and EL's componentResources map - to gain a better
    //understanding about this concept.  It's a long topic!
    public static UIComponent retrieveComponent(UIComponent aRootComponent, String aClientId) {
        // The search is depth-first over facets and children in the order getFacetsAndChildren
        // yields them, and the first matching component wins; the root component itself is never
        // compared.
        if (aRootComponent == null || aClientId == null) {
            return null;
        }
        
        if (aRootComponent.getChildCount() > 0 || aRootComponent.getFacetCount() > 0) {
            Iterator<UIComponent> lIterator = aRootComponent.getFacetsAndChildren();
            UIComponent lChild = null;
            while (lIterator.hasNext()) {
                  lChild = lIterator.next();
                  String lTemp = null;
                  // Client ids are computed with FacesContext.getCurrentInstance(), so the method
                  // needs a thread that has a current FacesContext.
                  if (lChild != null && (lTemp = lChild.getClientId(FacesContext.getCurrentInstance())) != null && lTemp.equals(aClientId)) {
                      return lChild;
                  } else {
                      UIComponent lResult = null;
                      // When this child does not match, its whole subtree is searched before the
                      // next sibling; a null child returns null at once from the guard at the top.
                      if ((lResult = GeneralUtilities.retrieveComponent(lChild, aClientId)) != null) {
                          return lResult;
                      }
                  }
            }
            // Null here means that no component below the root has that client id.
            return null;
        } else {
            return null;
        }
    }
    
    //This method derives the OC4J version from the oracle.j2ee.home system property.
	  public static String getOC4JVersion() {
		    String lOC4JVersion = System.getProperty("oracle.j2ee.home");
		    if (lOC4JVersion != null) {
		    	  final int LOC_OF_ORACLE_11_OC4J = lOC4JVersion.indexOf("system11.1.1.0");
		    	  if (LOC_OF_ORACLE_11_OC4J != -1) {
		    		  lOC4JVersion = lOC4JVersion.substring(LOC_OF_ORACLE_11_OC4J);
		    	  } else {
		    		  lOC4JVersion = "Best estimate: [" + lOC4JVersion + "]";  
		    	  }
		    } else {
		    	  lOC4JVersion = "Unknown";
		    }
		    return lOC4JVersion;
    }    
    
    /**
     * True only when the User-Agent header contains the substring MSIE 7.0; a null request or a
     * missing header gives false.
     */
    public static boolean isIE7(HttpServletRequest aRequest) {
           boolean lResult = false;
           if (aRequest != null) {
               String lUserAgent = aRequest.getHeader("User-Agent");
               lResult = lUserAgent != null && lUserAgent.contains("MSIE 7.0");

           }
           return lResult;
    }
    
    /**
     * Returns true unless the browser matches isIE7, a suppressing cookie is present, or an
     * exception is raised; each of those cases yields false.
     */
    public static boolean shouldShowExtensionInstallPopup(HttpServletRequest aRequest) {
    	   //wrapping this around in try-catch block because this method is not
           //supposed to mess with core flows..
           boolean lShowExtensionInstallPopup = true;
           try {
              //The popup is never shown to IE7 users.
              if (isIE7(aRequest)) {
                 return false;
              }
              
              //If the user has indicated that he/she "wants" to defer/delay
              //the download of the extension, then don't invoke the popup.
    	      Cookie[] lCookies = aRequest.getCookies();
              if (lCookies == null) {
                 return lShowExtensionInstallPopup;
              }
              // Only a cookie named AppsTrace-DelayExtensionInstallation with the exact value true
              // suppresses the popup; any other value, such as TRUE, leaves it shown.
              for (Cookie lCookie : lCookies) {
                 if (lCookie != null) {
                     if (lCookie.getName().equals("AppsTrace-DelayExtensionInstallation") && lCookie.getValue().equals("true")) {
                        lShowExtensionInstallPopup = false;
                        break;
                     }
                }
              }
           } catch (Exception lEx) {
              lShowExtensionInstallPopup = false;
           }
           return lShowExtensionInstallPopup;
    }   
    
    /**
     * Only the presence of each property is tested, not its value.
     */
    public static boolean isDMSEnabled() {
       // DMS is considered enabled when both of these System properties are set.
       return (System.getProperty("oracle.dms.sensors") != null && System.getProperty("oracle.dms.trace") != null); 
    }
    
    //This method requests the JVM to garbage collect, several times in a row.
    public static void requestGarbageCollection() {
        // System.gc() is only a request to the JVM, so ten calls give no guarantee that any
        // collection actually runs.
        for (int lVal = 0; lVal < 10; lVal++) {
            System.gc();
        }
    }
    
    //This method reads the whole body of the given request.
    public static byte[] extractBody(HttpServletRequest aRequest) throws IOException {
		// The body is read in 4096-byte chunks until read returns -1, and then the stream is
		// closed, so this should be the only reader of the request body; an IOException propagates
		// to the caller.
		ServletInputStream lIS =  aRequest.getInputStream();
        ByteArrayOutputStream lBAOS = new ByteArrayOutputStream();
        int read;
        byte[] byteArray =  new byte[4096];
        while ((read = lIS.read(byteArray, 0, byteArray.length)) != -1) {
              lBAOS.write(byteArray, 0, read);
        }
        lIS.close();
        return lBAOS.toByteArray();
    }
    
    //This method retrieves the visibleIdenitifier to identify the given component.
    public static String getVisibleIdentifier(FacesContext aFacesContext, UIComponent aUIC) {
           if (aUIC == null) {
              return null;
           }
           
           Map lAttributes = aUIC.getAttributes();
           if (lAttributes != null) {
              // RichQuery is recognised by its exact class name, so a subclass falls into the else
              // branch; for RichQuery only the headerText attribute is tried.
              if (aUIC.getClass().getName().equals("oracle.adf.view.rich.component.rich.RichQuery")) {
            	  Object lHeaderText = lAttributes.get("headerText");
			      if (lHeaderText != null) {
			    	  String lTemp = lHeaderText.toString();
			    	  if (lTemp != null && lTemp.length() != 0) {
			    		  return "\"" + lTemp + "\"";
			    	  }
			      }
              } else {
                  // Other components try a non-empty text attribute first and then shortDesc;
                  // whichever is found is returned in double quotes, so Save becomes "Save".
                  Object lInlineText = lAttributes.get("text");
                  if (lInlineText != null) {
                     String lTemp = lInlineText.toString();
                     if (lTemp != null && lTemp.length() != 0) {
                        return "\"" + lTemp + "\"";
                     }
                  }
                  
                  Object lShortDescription = lAttributes.get("shortDesc");
                  if (lShortDescription != null) {
                     String lTemp = lShortDescription.toString();
                     if (lTemp != null && lTemp.length() != 0) {
                        return "\"" + lTemp + "\"";
                     }
                  }
              }
           }
                      
           if (aFacesContext == null) {
              return null;               
           }
           
           // Without a usable label, the part of the client id after its last colon is returned in
           // braces: pt1:r1:cb1 gives {cb1}, and an id with no colon is returned whole because
           // lastIndexOf returns -1 and substring starts at 0.
           String lSpatialIdentifier = aUIC.getClientId(aFacesContext);
           if (lSpatialIdentifier!= null) {
              final int LOC_OF_LAST_COLON = lSpatialIdentifier.lastIndexOf(":");
              return "{" + lSpatialIdentifier.substring(LOC_OF_LAST_COLON + 1) + "}";
           } else {
              return null;
           }
    }
    
    /**
     * Returns the value of the first cookie named JSESSIONID, or null when the request has no
     * cookies or none of them matches; aRequest must not be null because getCookies is called on
     * it directly.
     */
    public static String getSessionID(HttpServletRequest aRequest) {
            if (AppsTraceRepository.getConfig().check(0)) {
                AppsTraceRepository.dbg().log("GeneralUtilities.getSessionID()", "Start");
            }
            Cookie[] lCookies = aRequest.getCookies();
            if (lCookies!=null) {
                int lLimit = lCookies.length;
                if (AppsTraceRepository.getConfig().check(0)) {
                    AppsTraceRepository.dbg().log("GeneralUtilities..getSessionID()", "Number of cookies: [" + lLimit + "]");
                }                
                Cookie lCookie = null;
                for (int lVal=0; lVal < lLimit; lVal++) {
                    lCookie = lCookies[lVal];
                    if (lCookie != null) {
                        String lCookieName = lCookie.getName();
                        String lCookieValue = lCookie.getValue();
                        if (lCookieName != null && lCookieName.equals("JSESSIONID")) {
                            if (AppsTraceRepository.getConfig().check(0)) {
                                AppsTraceRepository.dbg().log("GeneralUtilities..getSessionID()", "Found the JSESSIONID cookie.");
                            }
                            return lCookieValue;
                        }
                    }
                }
            }
            if (AppsTraceRepository.getConfig().check(0)) {
                AppsTraceRepository.dbg().log("GeneralUtilities..getSessionID()", "Could not find the user's JSESSIONID cookie");
            }
            if (AppsTraceRepository.getConfig().check(0)) {
                AppsTraceRepository.dbg().log("GeneralUtilities..getSessionID()", "End");
            }            
            return null;
    }
      
    ///////////
    // Other //
    ///////////
    @Override
    public String toString() {
        return "Class: " + "[" + this.getClass().getName()+ "] HashCode: [" +this.hashCode() + "]";
    }
    
    
    public static boolean isMemoryCapReached(AppsTraceSession aSession) {
        boolean lResult = false;
        
        try {
            // Integer division truncates to whole megabytes: 1,572,864 bytes counts as 1 MB, so
            // with a cap of 2 the cap is reached only from 2,097,152 bytes on. Any exception, for
            // example from a null session, yields false.
            long lCurrentSessionMemorySizeInMB = aSession.getEstimatedSize()/(1024 * 1024);
            if (lCurrentSessionMemorySizeInMB >= AppsTraceRepository.getConfig().getMaxMemoryperSessionInMB()) {
                lResult = true;
            }
        } catch(Exception aEx) {
            lResult = false;
        }
        
        return lResult;
    }
} //End class definition.
