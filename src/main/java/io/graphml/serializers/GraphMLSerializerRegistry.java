/*
 * Configures a GraphML serializer by overriding the hook methods of GraphMLSerializerBase: each
 * add* override first calls the superclass and then registers extra readers, writers, value-type
 * serializers, realizer handlers or properties. Node, group and port parts are registered only
 * when the graph is a DiagramGraph. The constructor creates two lists and then registers routers,
 * realizer writers and realizer readers in that order. Classes used as registration keys are
 * loaded by name on first use and cached in static fields. Package-level static accessors hand the
 * two lists to other code in this package.
 */
package io.graphml.serializers;

import java.util.LinkedList;
import java.util.List;

import s.diagram.DiagramGraph;
import s.diagram.DiagramTypeHandler;
import s.diagram.LineHandler;
import s.diagram.PassThroughSerializer;
import s.diagram.handlers.ArrowHandler;
import s.diagram.handlers.ShapeHandler;
import s.diagram.routing.BorderEdgeRouter;
import app.graph.Graph;
import s.j.s.GraphMLSerializerBase;
import s.j.s.input.DataWriter;
import s.j.s.input.ElementWriter;
import s.j.s.input.Flags2;
import s.j.s.input.TypeHandler;
import s.j.s.n.E;
import s.j.s.n.RealizerContext;
import s.j.s.n.RealizerReader;
import s.j.s.n.RealizerTypeHandler;

public class GraphMLSerializerRegistry extends GraphMLSerializerBase {
	
	/**
	 * Kept newest-first, because addSerializer inserts at index 0; other classes in the package
	 * read it through getSerializers.
	 */
	private List serializers;
	/**
	 * Filled by registerDefaultSerializers during construction and then by addHandler, always at
	 * the front, so later handlers come before earlier ones.
	 */
	private List handlers;
	// class literals, resolved by name on first use
	static Class edgeRealizerClass;
	static Class portConstraintClass;
	static Class nodeGraphClass;
	static Class groupNodeClass;
	static Class imageNodeClass;
	static Class labelClass;
	static Class edgeLabelClass;
	static Class portClass;
	static Class shapeClass;
	static Class nodeClass;
	static Class graphClass;
	static Class layoutClass;
	static Class styleClass;

	
	/**
	 * Adds class-keyed realizer serializers after the base ones; the first entry depends on
	 * createRealizerSerializer returning non-null, while the other two are always registered.
	 */
	protected void addRealizerSerializers(Graph graph, RealizerContext context) {
		super.addRealizerSerializers(graph, context);
		E edgeRealizerSerializer = this.createRealizerSerializer(graph, context);
		if (edgeRealizerSerializer != null) {
			// The conditional loads the class once and caches it in the static field; later calls
			// reuse it, and a class that cannot be found surfaces as NoClassDefFoundError from
			// loadClass.
			context.register(edgeRealizerClass == null ? (GraphMLSerializerRegistry.edgeRealizerClass = GraphMLSerializerRegistry.loadClass("s.j.s.n.E")) : edgeRealizerClass, edgeRealizerSerializer);
		}
		context.register(portConstraintClass == null ? (GraphMLSerializerRegistry.portConstraintClass = GraphMLSerializerRegistry.loadClass("s.j.s.r.T")) : portConstraintClass, new PortConstraintSerializer());
		context.register(nodeGraphClass == null ? (GraphMLSerializerRegistry.nodeGraphClass = GraphMLSerializerRegistry.loadClass("s.j.s.n7")) : nodeGraphClass, new DefaultRealizerSchema(null));
	}

	/**
	 * Yields a serializer only for a DiagramGraph for which BorderEdgeRouter.lookup finds a
	 * router; a null result makes addRealizerSerializers skip that registration.
	 */
	protected E createRealizerSerializer(Graph graph, RealizerContext context) {
		BorderEdgeRouter router;
		if (graph instanceof DiagramGraph && (router = BorderEdgeRouter.lookup(graph)) != null) {
			return new DiagramRealizerSerializer(router, graph);
		}
		return null;
	}

	/**
	 * The lists must exist before registerDefaultSerializers runs, since addHandler writes into
	 * handlers and would otherwise hit a null field.
	 */
	public GraphMLSerializerRegistry() {
		this.serializers = new LinkedList();
		this.handlers = new LinkedList();
		this.registerDefaultSerializers();
		this.registerRealizerWriters();
		this.registerRealizerReaders();
	}

	/**
	 * Node, group, port and edge writers are added only for a DiagramGraph, each through an
	 * overridable factory; the graph writer is added for every graph, after the others.
	 */
	protected void addWriters(Graph graph, Flags2 writerRegistry) {
		super.addWriters(graph, writerRegistry);
		if (graph instanceof DiagramGraph) {
			writerRegistry.add(this.createNodeWriter());
			writerRegistry.add(this.createGroupWriter());
			writerRegistry.add(this.createPortWriter());
			writerRegistry.add(this.createEdgeWriter());
		}
		writerRegistry.add(this.createGraphWriter());
	}

	protected ElementWriter createEdgeWriter() {
		return new EdgeWriter(this);
	}

	protected ElementWriter createNodeWriter() {
		return new NodeWriter(this);
	}

	protected ElementWriter createGroupWriter() {
		return new GroupWriter(this);
	}

	protected ElementWriter createPortWriter() {
		return new PortWriter(this);
	}

	protected ElementWriter createGraphWriter() {
		return new GraphWriter(this);
	}

	/**
	 * Mirrors addWriters on the reading side, except that the edge reader is registered for every
	 * graph and the graph writer has no reader counterpart here.
	 */
	protected void addReaders(Graph graph, RealizerContext context) {
		super.addReaders(graph, context);
		if (graph instanceof DiagramGraph) {
			context.register(this.createNodeReader());
			context.register(this.createGroupReader());
			context.register(this.createPortReader());
		}
		context.register(this.createEdgeReader());
	}

	protected RealizerReader createEdgeReader() {
		return new EdgeReader(this);
	}

	protected RealizerReader createPortReader() {
		return new PortReader(this);
	}

	protected RealizerReader createGroupReader() {
		return new GroupReader(this);
	}

	protected RealizerReader createNodeReader() {
		return new NodeReader(this);
	}

	/**
	 * Registers eleven value-type serializers for reading; addWriterTypes registers fresh
	 * instances of the same eleven classes for writing, so both lists must change together.
	 */
	protected void addRealizerTypes(Graph graph, RealizerContext context) {
		super.addRealizerTypes(graph, context);
		context.register(new ArrowSerializer());
		context.register(new ColorSerializer());
		context.register(new FontSerializer());
		context.register(new ImageSerializer());
		context.register(new LineTypeSerializer());
		context.register(new StyleSerializer());
		context.register(new SizeSerializer());
		context.register(new OutlineSerializer());
	    context.register(new EdgeRealizerSerializer());
	    context.register(new LabelModelSerializer());
	    context.register(new PositionSerializer());
	}

	protected void addWriterTypes(Graph graph, Flags2 writerRegistry) {
		super.addWriterTypes(graph, writerRegistry);
	    writerRegistry.add(new ArrowSerializer());
	    writerRegistry.add(new ColorSerializer());
	    writerRegistry.add(new FontSerializer());
	    writerRegistry.add(new ImageSerializer());
	    writerRegistry.add(new LineTypeSerializer());
	    writerRegistry.add(new StyleSerializer());
	    writerRegistry.add(new SizeSerializer());
	    writerRegistry.add(new OutlineSerializer());
	    writerRegistry.add(new EdgeRealizerSerializer());
	    writerRegistry.add(new LabelModelSerializer());
	    writerRegistry.add(new PositionSerializer());
	}

	/**
	 * Hands the reading handlers to the base class in a fixed order; PassThroughSerializer,
	 * LineHandler and DiagramTypeHandler are also registered in registerRealizerWriters, where
	 * they are cast to RealizerTypeHandler instead.
	 */
	private void registerRealizerReaders() {
		super.registerHandler((TypeHandler) new PassThroughSerializer());
		super.registerHandler(new NodeTypeHandler());
		super.registerHandler(new EdgeTypeHandler());
		super.registerHandler(new PortTypeHandler());
		super.registerHandler(new GroupTypeHandler());
		super.registerHandler(new RouteStep());
		super.registerHandler(new LabelTypeHandler());
		super.registerHandler(new ImageTypeHandler());
		super.registerHandler(new ArrowHandler());
		super.registerHandler((TypeHandler) new LineHandler());
		super.registerHandler((TypeHandler) new DiagramTypeHandler());
		super.registerHandler(new NodeMapper(this));
		super.registerHandler(new LabelMapper(this));
		super.registerHandler(new EdgeMapper(this));
		super.registerHandler(new PortMapper(this));
	}

	/**
	 * Registers the realizer handlers used when writing, one new instance each; the mapper
	 * handlers receive this registry.
	 */
	private void registerRealizerWriters() {
		super.registerRealizerHandler((RealizerTypeHandler) new PassThroughSerializer());
		super.registerRealizerHandler(new OrderArray());
		super.registerRealizerHandler(new RealizerTypeSerializer());
		super.registerRealizerHandler(new RoutingState());
		super.registerRealizerHandler(new PathRealizerSerializer());
		super.registerRealizerHandler(new PolylineRealizerSerializer());
		super.registerRealizerHandler(new BezierRealizerSerializer());
		super.registerRealizerHandler(new GenericRealizerSerializer());
	    super.registerRealizerHandler(new ShapeHandler());
	    super.registerRealizerHandler((RealizerTypeHandler) new LineHandler());
	    super.registerRealizerHandler((RealizerTypeHandler) new DiagramTypeHandler());
	    super.registerRealizerHandler(new GroupMapper(this));
	    super.registerRealizerHandler(new RealizerMapper(this));
	    super.registerRealizerHandler(new LayoutMapper(this));
	    super.registerRealizerHandler(new ShapeMapper(this));
	}

	/**
	 * Maps realizer classes to deserialization handlers; nodeGraphClass shares its cache with
	 * addRealizerSerializers, so whichever method runs first loads it.
	 */
	protected void addDeserializationHandlers(Graph graph, Flags2 deserializers) {
		super.addDeserializationHandlers(graph, deserializers);
		deserializers.put(labelClass == null ? (GraphMLSerializerRegistry.labelClass = GraphMLSerializerRegistry.loadClass("s.j.s.r.ny")) : labelClass, new NodeRealizerHandler(null));
		deserializers.put(edgeLabelClass == null ? (GraphMLSerializerRegistry.edgeLabelClass = GraphMLSerializerRegistry.loadClass("s.j.s.r.nG")) : edgeLabelClass, new EdgeRealizerHandler(this));
		deserializers.put(portClass == null ? (GraphMLSerializerRegistry.portClass = GraphMLSerializerRegistry.loadClass("s.j.s.r.nT")) : portClass, new PortRealizerHandler(this));
		deserializers.put(shapeClass == null ? (GraphMLSerializerRegistry.shapeClass = GraphMLSerializerRegistry.loadClass("s.j.s.r.n1")) : shapeClass, new LabelRealizerHandler(this));
		deserializers.put(nodeClass == null ? (GraphMLSerializerRegistry.nodeClass = GraphMLSerializerRegistry.loadClass("s.j.s.r.l")) : nodeClass, new ShapeRealizerHandler(this));
		deserializers.put(graphClass == null ? (GraphMLSerializerRegistry.graphClass = GraphMLSerializerRegistry.loadClass("s.j.s.r.nQ")) : graphClass, new ImageRealizerHandler(this));
		deserializers.put(nodeGraphClass == null ? (GraphMLSerializerRegistry.nodeGraphClass = GraphMLSerializerRegistry.loadClass("s.j.s.n7")) : nodeGraphClass, new DefaultRealizerSchema(null));
	}

	/**
	 * Adds a type registrar bound to this registry and a handler for the class cached in
	 * layoutClass on top of the base serialization handlers.
	 */
	protected void addSerializationHandlers(Graph graph, RealizerContext serializers) {
		super.addSerializationHandlers(graph, serializers);
	    serializers.getTypes().register(new TypeRegistrar(this));
	    serializers.register(layoutClass == null ? (GraphMLSerializerRegistry.layoutClass = GraphMLSerializerRegistry.loadClass("s.j.s.n.S")) : layoutClass, new LayoutRealizerHandler());
	}

	protected void addPropertyWriters(Graph graph, Flags2 writerRegistry) {
		super.addPropertyWriters(graph, writerRegistry);
		writerRegistry.getPropertyWriters().register(new PropertyWriterRegistrar(this));
	}

	/**
	 * Picks the data writer: the base writer for a graph that is not a DiagramGraph,
	 * BorderDataWriter when BorderEdgeRouter.lookup finds a router (the same test as
	 * createRealizerSerializer), and DiagramDataWriter otherwise.
	 */
	protected DataWriter createDataWriter(Flags2 writerRegistry, Graph graph) {
		if (!(graph instanceof DiagramGraph)) return super.createDataWriter(writerRegistry, graph);
		if (BorderEdgeRouter.lookup(graph) != null) return new BorderDataWriter();
		return new DiagramDataWriter();
	}

	/**
	 * Adds fourteen routers through addHandler; each insert goes to the front, so the handlers
	 * list ends up reversed, with StubRouter first and BorderEdgeRouterSerializer last.
	 */
	protected void registerDefaultSerializers() {
		this.addHandler(new BorderEdgeRouterSerializer());
		this.addHandler(new ArcEdgeRouter());
		this.addHandler(new OrthogonalRouter());
		this.addHandler(new DirectRouter());
		this.addHandler(new CurveRouter());
		this.addHandler(new ElbowRouter());
		this.addHandler(new GroupBorderRouter());
		this.addHandler(new SplineRouter());
		this.addHandler(new LoopRouter());
		this.addHandler(new SelfLoopRouter());
	    this.addHandler(new PortRouter());
	    this.addHandler(new BendRouter());
	    this.addHandler(new LabelRouter());
	    this.addHandler(new StubRouter());
	}
	

	/**
	 * Output skips realizers that have no registered serializer instead of failing.
	 */
	protected void addSerializationProperties(Graph graph, RealizerContext context) {
		super.addSerializationProperties(graph, context);
		context.setProperty("y.io.graphml.output.SerializationProperties.IGNORE_UNKNOWN_REALIZERS", Boolean.TRUE);
	}
	/**
	 * Input is made tolerant: unknown realizers, resource errors and postprocessor errors are all
	 * ignored.
	 */
	protected void addDeserializationProperties(Graph graph, Flags2 pairRegistry) {
		super.addDeserializationProperties(graph, pairRegistry);
		pairRegistry.setProperty("y.io.graphml.input.DeserializationProperties.IGNORE_UNKNOWN_REALIZERS", Boolean.TRUE);
		pairRegistry.setProperty("y.io.graphml.input.DeserializationProperties.IGNORE_RESOURCE_ERRORS", Boolean.TRUE);
		pairRegistry.setProperty("y.io.graphml.graph2d.PostprocessorInputHandler.IGNORE_POSTPROCESSOR_ERRORS", Boolean.TRUE);
	}

	/**
	 * Null is rejected, and new serializers go to the front; adding A and then B gives the order
	 * [B, A].
	 */
	public void addSerializer(Serializer serializer) {
		if (serializer == null) {
			throw new IllegalArgumentException("serializer may not be null");
		}
		this.serializers.add(0, serializer);
	}

	public void addHandler(Handler handler) {
		if (handler == null) {
			throw new IllegalArgumentException("handler may not be null");
		}
		this.handlers.add(0, handler);
	}

	/**
	 * List.remove drops the first element equal to the argument and does nothing if none matches.
	 */
	public void removeSerializer(Serializer serializer) {
		this.serializers.remove(serializer);
	}

	public void removeHandler(Handler handler) {
		this.handlers.remove(handler);
	}

	/**
	 * Converts the checked ClassNotFoundException into NoClassDefFoundError, so the cached-class
	 * conditionals need no throws clause.
	 */
	static Class loadClass(String string) {
		try {
			return Class.forName(string);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Hands out the list itself, so changes made by the caller affect this registry.
	 */
	static List getSerializers(GraphMLSerializerRegistry graphmLSerializerRegistry) {
		return graphmLSerializerRegistry.serializers;
	}

	static List getHandlers(GraphMLSerializerRegistry graphmLSerializerRegistry) {
		return graphmLSerializerRegistry.handlers;
	}
}
