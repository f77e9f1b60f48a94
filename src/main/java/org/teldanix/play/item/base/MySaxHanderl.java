/*
 * Interface that exposes a SAX DefaultHandler alongside a string result accessor.
 */
package org.teldanix.play.item.base;

import org.xml.sax.helpers.DefaultHandler;

public interface MySaxHanderl {

  public DefaultHandler getContentHandler();

  public String getResult();

}
