/*
 * Lets JAXB carry a byte array as text: marshalling zips it through ZipUtils and Base64-encodes
 * the archive, and unmarshalling reverses both steps.
 */
package bralabex.core.xml;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import bralabex.core.util.ZStringUtils;
import bralabex.core.util.ZipUtils;

public class BytesAdapter extends XmlAdapter<String, byte[]> {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	public static final BytesAdapter INSTANCE = new BytesAdapter();

	@Override
	public byte[] unmarshal(String v) throws Exception {

		if (v == null) {
			return null;
		}

		try {
			byte[] zipped = ZStringUtils.decodeBase64ToBytes(v);
			return ZipUtils.unzipToBytes(zipped);
		} catch (Exception exception) {
			if (logger.isErrorEnabled()) {
				logger.error("failed to convert string to bytes", exception);
			}

			// Malformed input is logged and becomes null, so it does not fail the whole unmarshal.
			return null;
		}
	}

	@Override
	public String marshal(byte[] v) throws Exception {
		if (v == null) {
			return null;
		}

		byte[] zipped = ZipUtils.zipBytes(v);
		return ZStringUtils.toBase64(zipped);
	}

}
