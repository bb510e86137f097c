package bralabex.core.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.springframework.util.Assert;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import bralabex.core.io.SerializableObject;
import bralabex.core.io.SerializationException;
import bralabex.core.util.IOUtils;

/**
 * helper class which provide utility methods to marshal/unmarshal JAXB object
 */
public abstract class JaxbUtils {

	private static ConcurrentMap<Class<?>, JAXBContext> jaxbContextMap = new ConcurrentHashMap<Class<?>, JAXBContext>();

	private JaxbUtils() {

	}

	/**
	 * Contexts are cached per class and shared, while each call to getMarshaller or
	 * getUnmarshaller creates its own Marshaller or Unmarshaller. The key is the exact class, so a
	 * subclass gets its own context. A failed creation is not cached, so it is tried again on the
	 * next call.
	 */
	private synchronized static JAXBContext getJaxbContext(final Class<?> rootObjectClass) {
		JAXBContext context = jaxbContextMap.get(rootObjectClass);
		if (context == null) {
			context = jaxbContextMap.get(rootObjectClass);
			if (context == null) {

				try {
					context = JAXBContext.newInstance(rootObjectClass);
				} catch (final JAXBException exception) {
					throw new SerializationException("failed to create JAXBContext for : " + rootObjectClass, exception);
				}
				jaxbContextMap.put(rootObjectClass, context);
			}
		}

		return context;
	}

	public static byte[] marshalToBytes(final Object obj) {
		return marshalToBytes(obj, true);
	}

	/**
	 * Marshal the obj to XML in UTF-8 encoding
	 *
	 * @param obj
	 * @param formatOutput
	 *            if true, the XML output is formatted
	 * @return the XML bytes, or null if obj is null
	 */
	// TODO: Should we decode/encode the byte[] in UTF-8?
	public static byte[] marshalToBytes(final Object obj, final boolean formatOutput) {
		if (obj == null) {
			return null;
		}

		try (ByteArrayOutputStream os = new ByteArrayOutputStream(2048)) {
			marshalToStream(obj, os, formatOutput);

			// Closing a ByteArrayOutputStream has no effect, so its bytes are still readable after
			// marshalToStream has closed it.
			return os.toByteArray();
		} catch (final Exception exception) {
			throw new SerializationException("failed to marshal object : " + obj, exception);
		}
	}

	/**
	 * Marshal the object to JAXB xml representation
	 *
	 * @param obj
	 * @return
	 */
	public static String marshalToString(final Object obj) {
		return marshalToString(obj, true);
	}

	/**
	 * Marshal the object to JAXB xml representation
	 *
	 * @param obj
	 * @return
	 */
	public static String marshalToString(final Object obj, final boolean formatOutput) {
		// Unlike marshalToBytes, which returns null for a null obj, this returns an empty string.
		if (obj == null) {
			return "";
		}

		try (ByteArrayOutputStream os = new ByteArrayOutputStream(2048)) {
			marshalToStream(obj, os, formatOutput);

			// Decoded as UTF-8 to match the JAXB_ENCODING set in getMarshaller.
			return os.toString("UTF-8");
		} catch (final Exception exception) {
			throw new SerializationException("failed to marshal object : " + obj, exception);
		}
	}

	/**
	 * convenience method which will create the {@link Marshaller} instance for the CLASS
	 *
	 * @param rootObjectClass
	 * @return
	 */
	public static Marshaller getMarshaller(final Class<?> rootObjectClass) {
		return getMarshaller(rootObjectClass, true);
	}

	/**
	 * convenience method which will create the {@link Marshaller} instance for the CLASS
	 *
	 * @param rootObjectClass
	 * @return
	 */
	public static Marshaller getMarshaller(final Class<?> rootObjectClass, final boolean formatOutput) {
		Marshaller marshaller = null;
		try {
			final JAXBContext context = getJaxbContext(rootObjectClass);

			marshaller = context.createMarshaller();

			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, formatOutput);
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

			return marshaller;
		} catch (final Exception exception) {
			throw new SerializationException("failed to create marshaller for : " + rootObjectClass, exception);
		}
	}

	public static void marshalToFile(final Object obj, final Path filePath, final boolean formatOutput) {
		final byte[] bytes = marshalToBytes(obj, formatOutput);

		// An existing file is overwritten, not appended to.
		try (FileOutputStream os = new FileOutputStream(filePath.toFile())) {
			os.write(bytes);
			os.flush();
		} catch (final Exception exception) {
			throw new SerializationException("failed to write bytes to : " + filePath.toString(), exception);
		}
	}

	/**
	 * marshal the object to OutputStream. NOTE, it will closed the OutputStream at the end
	 *
	 * @param obj
	 * @param os
	 */
	private static void marshalToStream(final Object obj, final OutputStream os, final boolean formatOutput) throws Exception {
		if (obj == null) {
			return;
		}

		// The context is built from the runtime class of obj, not from a declared root type.
		final Marshaller marshaller = getMarshaller(obj.getClass(), formatOutput);

		marshalToStream(marshaller, obj, os);
	}

	public static byte[] marshalToBytes(final Marshaller marshaller, final Object obj) {
		try (ByteArrayOutputStream os = new ByteArrayOutputStream(2048)) {
			marshalToStream(marshaller, obj, os);

			return os.toByteArray();
		} catch (final Exception exception) {
			throw new SerializationException(exception);
		}
	}

	/**
	 * marshal the object to OutputStream. NOTE, it will closed the OutputStream at the end
	 *
	 * @param marshaller
	 * @param obj
	 * @param os
	 */
	private static void marshalToStream(final Marshaller marshaller, final Object obj, final OutputStream os) throws Exception {
		// A null obj writes nothing, so marshalToBytes(Marshaller, null) returns an empty array,
		// not null.
		if (obj == null) {
			return;
		}

		// postMarshal runs only if marshal succeeds, but the stream is always closed. Callers that
		// also close it in try-with-resources close it twice.
		try {
			preMarshal(obj);

			marshaller.marshal(obj, os);

			postMarshal(obj);
		} finally {
			IOUtils.closeQuietly(os);
		}
	}

	public static String marshalToString(final Marshaller marshaller, final Object obj) {
		final byte[] bytes = marshalToBytes(marshaller, obj);

		// Decoded with the marshaller's own JAXB_ENCODING, in which the bytes were written.
		try {
			return new String(bytes, (String) marshaller.getProperty(Marshaller.JAXB_ENCODING));
		} catch (final Exception exception) {
			throw new SerializationException(exception);
		}
	}

	/**
	 * Preprocess <code>SerializableObject</code> object before marshalling
	 *
	 * @param obj
	 *            Object
	 */
	private static void preMarshal(final Object obj) {

		if (obj instanceof SerializableObject) {
			((SerializableObject) obj).preMarshal();
		}

	}

	/**
	 * Postprocess <code>SerializableObject</code> object after marshalling
	 *
	 * @param obj
	 *            Object
	 */
	private static void postMarshal(final Object obj) {
		if (obj instanceof SerializableObject) {
			((SerializableObject) obj).postMarshal();
		}

	}

	// ////////////////////////////
	// unmarshal
	// ////////////////////////////

	public static <T> T unmarshal(final Class<T> rootObjectClass, final File file) {
		try (FileInputStream is = new FileInputStream(file)) {
			return unmarshalFromStream(rootObjectClass, is);
		} catch (final Exception exception) {
			throw new SerializationException("failed to unmarshal [" + rootObjectClass.getName() + "] from : " + file, exception);
		}
	}

	public static <T> T unmarshal(final Class<T> rootObjectClass, final byte[] content) {
		// Null and zero-length content are both rejected, so the parser never sees an empty
		// document.
		Assert.isTrue(content != null && content.length > 0, "[content] is requried");

		try (ByteArrayInputStream is = new ByteArrayInputStream(content)) {
			return unmarshalFromStream(rootObjectClass, is);
		} catch (final Exception exception) {
			throw new SerializationException("failed to unmarshal [" + rootObjectClass.getName() + "] from bytes", exception);
		}
	}

	public static <T> T unmarshal(final Class<T> rootObjectClass, final String content) {
		// Null, empty and whitespace-only strings are rejected before any parsing.
		Assert.hasText(content, "[content] is requried");

		try (ByteArrayInputStream is = new ByteArrayInputStream(content.getBytes("UTF-8"))) {
			return unmarshalFromStream(rootObjectClass, is);
		} catch (final Exception exception) {
			throw new SerializationException("failed to unmarshal [" + rootObjectClass.getName() + "] from String", exception);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T unmarshalFromStream(final Class<T> rootObjectClass, final InputStream is) throws Exception {
		final Unmarshaller unmarshaller = getUnmarshaller(rootObjectClass);

		return (T) unmarshalFromStream(unmarshaller, is);
	}

	/**
	 * create JAXB Unmarshaller for given class
	 *
	 * @param rootObjectClass
	 * @return
	 */
	public static <T> Unmarshaller getUnmarshaller(final Class<T> rootObjectClass) {
		Unmarshaller unmarshaller = null;
		try {
			final JAXBContext context = getJaxbContext(rootObjectClass);

			unmarshaller = context.createUnmarshaller();

			return unmarshaller;
		} catch (final Exception exception) {
			throw new SerializationException("failed to create unmarshaller for : " + rootObjectClass, exception);
		}
	}

	/*
	 * methods with Unmarshaller as first parameter
	 */
	public static <T> T unmarshal(final Unmarshaller unmarshaller, final File file) {
		try (FileInputStream is = new FileInputStream(file);) {
			return unmarshalFromStream(unmarshaller, is);
		} catch (final Exception exception) {
			throw new SerializationException("failed to unmarshal object from : " + file, exception);
		}
	}

	public static <T> T unmarshal(final Unmarshaller unmarshaller, final String content) {
		Assert.hasText(content, "[content] is requried");

		try (ByteArrayInputStream is = new ByteArrayInputStream(content.getBytes("UTF-8"));) {
			return unmarshalFromStream(unmarshaller, is);
		} catch (final Exception exception) {
			throw new SerializationException("failed to unmarshal object from String", exception);
		}
	}

	public static <T> T unmarshal(final Unmarshaller unmarshaller, final byte[] bytes) {
		// Only null is rejected; an empty array reaches the parser and fails there as a
		// SerializationException.
		Assert.notNull(bytes, "[bytes] is required");

		try (ByteArrayInputStream is = new ByteArrayInputStream(bytes);) {
			return unmarshalFromStream(unmarshaller, is);
		} catch (final Exception exception) {
			throw new SerializationException("failed to unmarshal object from bytes", exception);
		}
	}

	/**
	 * unmarshal object from InputStream using unmarshaller. NOTE, it will close InputStream after unmarshal
	 *
	 * @param unmarshaller
	 * @param is
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static <T> T unmarshalFromStream(final Unmarshaller unmarshaller, final InputStream is) throws Exception {
		try {
			// parse through a reader that does not resolve external entities
			final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// JAXB matches elements by namespace, so the reader must report namespaces or the
			// elements will not bind.
			parserFactory.setNamespaceAware(true);
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This feature name is not standard SAX; a parser that does not know it makes
			// setFeature throw, and callers turn that into SerializationException.
			parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			final XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();

			// The cast is unchecked, so a root element of another type fails only where the caller
			// uses the result, outside the wrapping of SerializationException.
			final T obj = (T) unmarshaller.unmarshal(new SAXSource(xmlReader, new InputSource(is)));

			postUnmarshal(obj);

			return obj;
		} finally {
			// The stream is closed even if parsing fails; postUnmarshal runs only on success.
			IOUtils.closeQuietly(is);
		}
	}

	// ////////////////////////////
	// helper methods
	// ////////////////////////////
	private static void postUnmarshal(final Object obj) {
		if (obj instanceof SerializableObject) {
			((SerializableObject) obj).postUnmarshal();
		}
	}

}
