/*
 * Turns XML text, a file path or a stream into a DOM, then reads text values, attribute values,
 * single nodes and node lists from it by XPath. Every parse first goes through
 * disableExternalEntities, so external entities and DTDs are not loaded. All methods swallow
 * exceptions: the parsers and node getters return null on failure and the value readers return an
 * empty string, so callers must check results. sharedInstance hands out one lazily created
 * instance, and each query builds a fresh XPath object.
 */
package com.dalmerel.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MyCommonXml {
	
	static MyCommonXml _sharedInstance;
	
	/**
	 * Creates the instance on the first call and returns that same one on every later call.
	 */
	public static MyCommonXml sharedInstance() {
		if (_sharedInstance==null) {
			_sharedInstance = new MyCommonXml();
		} 
		return _sharedInstance;
	}
	
	public void MyCommonXml() {
		 
	}
	
	//不解析外部实体与外部 DTD
	private static void disableExternalEntities(DocumentBuilderFactory dbf) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		// Each feature is set on its own, so a parser that rejects one skips only that one and the
		// rest still apply.
		for (String feature : features) {
			try {
				dbf.setFeature(feature, false);
			} catch (Exception e) {
			}
		}
	}
	
	public Document _dom(String d) {
		Document dom = null;
		try {
			// A string holding any '<' is parsed as XML text, otherwise it is opened as a file
			// path; e.g. "<a/>" is parsed directly while "/sdcard/x.xml" is read from disk. Any
			// parse or I/O error leaves the result null.
			if (d.indexOf("<")!=-1) {
				//由 XML 字符串生成 DOM
				DocumentBuilderFactory builderFactory =DocumentBuilderFactory.newInstance();
				disableExternalEntities(builderFactory);
				DocumentBuilder builder = builderFactory.newDocumentBuilder();
				dom = builder.parse(new InputSource(new StringReader(d)));
			}else {
				//读取文件DOM
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
				dbf.setValidating(false);  
				disableExternalEntities(dbf);
				DocumentBuilder	db = dbf.newDocumentBuilder();
				dom = db.parse(new FileInputStream(new File(d)));
			}
		} catch (Exception e) {
		}
		//return DOM object
		return dom;
	}
	
	//从请求得到的XML时，生成DOM对象
	public Document _requestDom(InputStream	ins ) {
		Document dom = null;
		DocumentBuilderFactory	dbf = DocumentBuilderFactory.newInstance();
		disableExternalEntities(dbf);
		try {
			DocumentBuilder	builder = dbf.newDocumentBuilder();
			// A stream that is not well-formed XML makes parse throw, so null is returned.
			dom = builder.parse(ins);
		} catch (Exception e) {
		}
		return	dom;
	}
	
	//取得 Nodes 中的节点的 text 值
	public String _get_node_value(Document	dom,String xpath){
		String	rv = "";
		XPathFactory	factory = XPathFactory.newInstance();
		XPath	obj_xpath = factory.newXPath();
		try {
			// If the XPath matches nothing, node is null and getTextContent throws; the catch then
			// leaves rv as the empty string.
			Node	node = (Node) obj_xpath.evaluate(xpath, dom, XPathConstants.NODE);
			rv = node.getTextContent();
		} catch (Exception e) {
		}
		return rv;
	}
	
	public String _get_node_value(Document	dom,String xpath,String attribute_name){
		String	rv = "";
		XPathFactory	factory = XPathFactory.newInstance();
		XPath	obj_xpath = factory.newXPath();
		try {
			Node	node = (Node) obj_xpath.evaluate(xpath, dom, XPathConstants.NODE);
			// A missing node or a missing attribute throws a NullPointerException here, which is
			// caught, so the result is "".
			rv = node.getAttributes().getNamedItem(attribute_name).getNodeValue();
		} catch (Exception e) {
		}
		return rv;
	}
	
	
	//取得 Nodes 中的"节点"
	public Node	_get_node(Document	dom,String xpath){
		Node	node = null;
		XPathFactory	factory;
		XPath	obj_xpath;
		factory = XPathFactory.newInstance();
		obj_xpath = factory.newXPath();
		try {
			// Returns the first matching node, or null when nothing matches or the expression is
			// invalid.
			node = (Node) obj_xpath.evaluate(xpath, dom, XPathConstants.NODE);
		} catch (Exception e) {
		}
		return	node;
	}
	
	//取Nodes ----- 节点列表
	public	NodeList _get_nodes(Document	dom,String xpath){
		NodeList	nodes = null;
		XPathFactory	factory = XPathFactory.newInstance();
		XPath	obj_xpath = factory.newXPath();
		try {
			// An invalid expression leaves nodes null instead of an empty list, so callers must
			// check for null before calling getLength.
			nodes = (NodeList) obj_xpath.evaluate(xpath, dom, XPathConstants.NODESET);
		} catch (Exception e) {
		}
		return	nodes;
	}
	
	//取"节点列表"
	public	NodeList _node_get_nodes(Node	node,String xpath){
		NodeList	nodes = null;
		XPathFactory	factory = XPathFactory.newInstance();
		XPath	obj_xpath = factory.newXPath();
		try {
			// Evaluates relative to the given node, so a relative path such as "item" looks among
			// that node's children and not from the document root.
			nodes = (NodeList) obj_xpath.evaluate(xpath, node, XPathConstants.NODESET);
		} catch (Exception e) {
		}
		return nodes;
	}

}
