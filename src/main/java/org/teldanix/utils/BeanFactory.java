/*
 * Maps an interface's simple class name to an implementation class name, read once from
 * bean.properties on the classpath. It then creates that class through its no-argument
 * constructor.
 */
package org.teldanix.utils;

import java.io.IOException;
import java.util.Properties;

public class BeanFactory {
   private static Properties properties = new Properties();
   
   static{
      try {
         properties.load(BeanFactory.class.getClassLoader().getResourceAsStream("bean.properties"));
      } catch (IOException e) {
         e.printStackTrace();
      }
   }
   
   public static Object getImpl(Class clazz){
      String className = clazz.getSimpleName();
      String implClazz =  properties.getProperty(className);
      Object object = null;
      try {
         // A missing key, an unknown class or a failed construction is printed, and null is
         // returned.
         object = Class.forName(implClazz).newInstance();
      } catch (Exception e) {
         e.printStackTrace();
      } 
      return object;
   }
}
