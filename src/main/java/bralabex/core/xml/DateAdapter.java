/*
 * Lets JAXB carry a Date as its epoch milliseconds in decimal, so a Date one second after the
 * epoch becomes 1000 and back.
 */
package bralabex.core.xml;

import java.util.Calendar;
import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import bralabex.core.util.ZStringUtils;

public class DateAdapter extends XmlAdapter<String, Date> {
	
    public static final DateAdapter INSTANCE = new DateAdapter();
    
    @Override
    public Date unmarshal(String v) throws Exception {
        
        if (ZStringUtils.notEmpty(v)) {
            Calendar calendar = Calendar.getInstance();
            // Long.parseLong throws NumberFormatException on text that is not a decimal long, and
            // the exception propagates to JAXB.
            calendar.setTimeInMillis(Long.parseLong(v));
            
            return calendar.getTime();
        }
        
        return null;
    }

    @Override
    public String marshal(Date v) throws Exception {
        
        return (v != null) ? Long.toString(v.getTime()) : null;
    }
}
