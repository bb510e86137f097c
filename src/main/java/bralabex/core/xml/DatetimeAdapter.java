/*
 * Lets JAXB carry a Date as text through the SECOND scale of DatetimeScale, which formats on write
 * and parses on read; null stays null.
 */
package bralabex.core.xml;

import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import bralabex.core.util.DatetimeScale;

public class DatetimeAdapter extends XmlAdapter<String, Date> {

    public static final DatetimeAdapter INSTANCE = new DatetimeAdapter();
    
    @Override
    public Date unmarshal(String v) throws Exception {
       return (v != null) ? DatetimeScale.SECOND.parse(v) : null;
    }

    @Override
    public String marshal(Date v) throws Exception {
        return (v != null) ? DatetimeScale.SECOND.format(v) : null;
    }

}
