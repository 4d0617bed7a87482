/*
 * Looks up localized strings in a properties file named LANG_<locale>.properties, such as
 * language/LANG_zh_CN.properties for locale zh_CN. The constructors and SetLocaleName write static
 * fields, so the last one called decides which file every srcStr call reads.
 */
package com.alratia.occutil.io;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.PropertyResourceBundle;

public class Language 
{
   private static final String HEAD_FILE = "LANG";
   private static final String LAST_FILE = ".properties";
   private static final String FILE_PATH = "language/";
   private Locale locale;
   private String baseName;
   static String fileName; 
   static String localeName;
   public static String APPFILE_PATH = "";
   public Language() 
   { 
      locale = Locale.getDefault();
      baseName = HEAD_FILE + "_" + locale + LAST_FILE;
      fileName = FILE_PATH + baseName;
      localeName = locale.toString();
   }

   public Language(Integer middleware)
   {
	   this.locale= Locale.getDefault();
	   this.baseName = HEAD_FILE + "_" + locale + LAST_FILE;
       // Looks in APPFILE_PATH instead of the language/ folder.
       fileName = APPFILE_PATH + baseName;
	   localeName = locale.toString();
   }
   
   public void SetLocaleName(String strLocale)
   {
	   localeName = strLocale;
	   baseName = HEAD_FILE + "_" + strLocale + LAST_FILE;
	   fileName = FILE_PATH + baseName;
   }
   
   public static synchronized String srcStr(String KeyName)
   {
	   // The first lookup with no file set builds a default Language only for its effect on the
	   // static fields.
	   if(fileName == null)
		   new Language();
      
      // The file is opened and parsed again on every lookup.
      try (InputStream is = new FileInputStream(fileName))
      {
         PropertyResourceBundle pr =
        		 new PropertyResourceBundle(is);
         String ret = pr.getString(KeyName);
         // For zh_CN, the value is turned back into the ISO-8859-1 bytes the bundle read and
         // decoded as GB2312, so the file can hold GB2312 text directly.
         if(localeName.equals("zh_CN"))
        	 ret = new String(ret.getBytes("ISO-8859-1"), "GB2312"); 
         return ret;
      } 
      catch(Exception e) 
      {
         e.printStackTrace();	   
      }
      // Any failure, such as a missing file or key, prints the stack trace and returns the key
      // itself.
      return KeyName;
   }

}
