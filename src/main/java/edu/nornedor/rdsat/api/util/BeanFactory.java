package edu.nornedor.rdsat.api.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Copies of beans and engine objects.
 */
public class BeanFactory {

	/**
	 * Returns a deep copy made by serialization, so o and everything it holds must be
	 * Serializable.
	 */
	public static Object clone(Object o) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(o);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
				return in.readObject();
			}
		}
		catch (IOException | ClassNotFoundException ex) {
			throw new RuntimeException("Cannot copy " + o, ex);
		}
	}
}
