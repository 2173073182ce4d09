// Stand-in for the outside GraphML framework (not part of this library).
package s.j.s;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import app.graph.Edge;
import app.graph.Graph;
import app.graph.Node2;
import s.j.s.input.DataWriter;
import s.j.s.input.DeserializationContext;
import s.j.s.input.Flags2;
import s.j.s.input.SerializationException;
import s.j.s.input.SerializationHandler;
import s.j.s.input.TypeHandler;
import s.j.s.n.RealizerContext;
import s.j.s.n.RealizerTypeHandler;

/**
 * Reads GraphML into a graph. Subclasses register their readers, handlers and properties through
 * the protected hooks, which run at the start of each read.
 */
public class GraphMLSerializerBase {
	/**
	 * True when the element's namespace URI is the given one.
	 */
	public static boolean hasNamespace(Element element, String namespace) {
		return namespace.equals(element.getNamespaceURI());
	}

	/**
	 * The reader takes its handlers from the contexts of the hooks, so these two keep nothing.
	 */
	protected void registerHandler(TypeHandler handler) {
	}

	protected void registerRealizerHandler(RealizerTypeHandler handler) {
	}

	protected void addReaders(Graph graph, RealizerContext context) {
	}

	protected void addRealizerTypes(Graph graph, RealizerContext context) {
	}

	protected void addRealizerSerializers(Graph graph, RealizerContext context) {
	}

	protected void addDeserializationHandlers(Graph graph, Flags2 deserializers) {
	}

	protected void addDeserializationProperties(Graph graph, Flags2 properties) {
	}

	protected void addWriters(Graph graph, Flags2 writers) {
	}

	protected void addWriterTypes(Graph graph, Flags2 writers) {
	}

	protected void addPropertyWriters(Graph graph, Flags2 writers) {
	}

	protected void addSerializationHandlers(Graph graph, RealizerContext serializers) {
	}

	protected void addSerializationProperties(Graph graph, RealizerContext context) {
	}

	protected DataWriter createDataWriter(Flags2 writers, Graph graph) {
		return new DataWriter();
	}

	/**
	 * Adds the nodes and edges of the document to the graph. Each key definition goes to the first
	 * registered SerializationHandler that takes it, and that handler reads every data element of
	 * the key found in an edge.
	 */
	public void read(Graph graph, InputStream in) throws IOException, SerializationException {
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			document = factory.newDocumentBuilder().parse(in);
		} catch (ParserConfigurationException | SAXException e) {
			throw new SerializationException("not a readable XML document", e);
		}
		RealizerContext context = new RealizerContext();
		Flags2 deserializers = new Flags2();
		addReaders(graph, context);
		addRealizerTypes(graph, context);
		addRealizerSerializers(graph, context);
		addDeserializationHandlers(graph, deserializers);
		addDeserializationProperties(graph, deserializers);
		List handlers = new ArrayList(context.getHandlers());
		handlers.addAll(deserializers.getHandlers());

		Map keyHandlers = new HashMap();
		NodeList keys = document.getElementsByTagNameNS(GraphMLConstants.NAMESPACE, "key");
		for (int i = 0; i < keys.getLength(); i++) {
			Element key = (Element) keys.item(i);
			for (Object handler : handlers) {
				if (handler instanceof SerializationHandler && ((SerializationHandler) handler).isPortConstraintElement(key)) {
					keyHandlers.put(key.getAttribute("id"), handler);
					break;
				}
			}
		}

		Map nodes = new HashMap();
		NodeList nodeElements = document.getElementsByTagNameNS(GraphMLConstants.NAMESPACE, "node");
		for (int i = 0; i < nodeElements.getLength(); i++) {
			nodes.put(((Element) nodeElements.item(i)).getAttribute("id"), graph.createNode());
		}
		DeserializationContext deserializationContext = new DeserializationContext(graph);
		Set used = new LinkedHashSet();
		NodeList edgeElements = document.getElementsByTagNameNS(GraphMLConstants.NAMESPACE, "edge");
		for (int i = 0; i < edgeElements.getLength(); i++) {
			Element edgeElement = (Element) edgeElements.item(i);
			Node2 source = (Node2) nodes.get(edgeElement.getAttribute("source"));
			Node2 target = (Node2) nodes.get(edgeElement.getAttribute("target"));
			if (source == null || target == null) {
				throw new SerializationException("edge " + edgeElement.getAttribute("id") + " names an unknown node", null);
			}
			Edge edge = graph.createEdge(source, target);
			deserializationContext.setEdge(edge);
			for (Node child = edgeElement.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof Element && hasNamespace((Element) child, GraphMLConstants.NAMESPACE) && "data".equals(child.getLocalName())) {
					SerializationHandler handler = (SerializationHandler) keyHandlers.get(((Element) child).getAttribute("key"));
					if (handler != null) {
						handler.deserializePortConstraints(deserializationContext, child);
						used.add(handler);
					}
				}
			}
		}
		for (Object handler : used) {
			((SerializationHandler) handler).finishDeserialization(deserializationContext);
		}
	}
}
