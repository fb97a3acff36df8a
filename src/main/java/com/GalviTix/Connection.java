package com.GalviTix;

import android.content.Context;

import com.GalviTix.model.Const;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import solralin.android.common.Error;
import solralin.android.common.Preferences;

/**
 * One call to the game server, made in the constructor (so run it off the UI thread): the params
 * are POSTed as a form to the host followed by the script name. The host is the preference
 * "host" in "pref_bingoline", which the screens rewrite when the server answers -15; without it,
 * DEFAULT_HOST.
 *
 * <p>Reply format (the stand-in server writes the same), HTTP 200, one XML document in UTF-8:
 * <pre>
 * &lt;response&gt;
 *   &lt;result&gt;&lt;code&gt;0&lt;/code&gt;&lt;description&gt;&lt;/description&gt;&lt;/result&gt;
 *   &lt;id&gt;12&lt;/id&gt;
 *   &lt;game&gt;&lt;name&gt;..&lt;/name&gt;&lt;passwd&gt;1&lt;/passwd&gt;...&lt;/game&gt;   (one per record)
 * &lt;/response&gt;
 * </pre>
 * code is one of Const's result codes ("0" success); description is empty or the server's
 * message. getDataNode(nodeName, fields) gives, in document order, one String[] per element
 * named nodeName, holding for each field the text of that element's first child element of that
 * name ("" when there is none); an element whose own name is the field gives its own text, so
 * getDataNode("id", {"id"}) on &lt;id&gt;12&lt;/id&gt; gives {"12"}.
 */
public class Connection {

	private static final String DEFAULT_HOST = "http://localhost:8080/";

	private String msgError = "";
	private Document document = null;

	/**
	 * After this, getMsgError() is empty when the server replied with a readable document, or
	 * tells the user what went wrong.
	 */
	public Connection(Context context, String script, HashMap<String, String> params) {
		String host = Preferences.getPreference(Const.PREF_BINGO, Const.PREF_HOST, DEFAULT_HOST);
		String response = new solralin.android.connection.Connection().connect(solralin.android.connection.Connection.POST, host + script, params);
		if (Error.isError()) {
			msgError = Error.getInstance().getDesc();
			// solralin's Error keeps an error until it is reset, which would stop every later call.
			Error.setError(Error.SUCCESSFUL);
		}
		else {
			try {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(response)));
			} catch (Exception e) {
				msgError = context.getString(R.string.error_io_format);
			}
		}
	}

	public String getMsgError() {
		return msgError;
	}

	public List<String[]> getDataNode(String nodeName, String[] fields) {
		List<String[]> datalist = new ArrayList<String[]>();
		if (document == null) return datalist;

		NodeList nodes = document.getElementsByTagName(nodeName);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element node = (Element) nodes.item(i);
			String[] data = new String[fields.length];
			for (int k = 0; k < fields.length; k++) {
				Element child = getChild(node, fields[k]);
				if (child != null) data[k] = child.getTextContent();
				else if (nodeName.equals(fields[k])) data[k] = node.getTextContent();
				else data[k] = "";
			}
			datalist.add(data);
		}
		return datalist;
	}

	private Element getChild(Element node, String name) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) return (Element) child;
		}
		return null;
	}
}
