/*
 * Parses a course manifest with SAX and turns it into a tree of ImsItem nodes, then links each
 * node to its resource. Each "item" element becomes an ImsItem that TreeBuilder adds at its
 * nesting depth, and its title comes from the text of a nested "title" element. Each "resource"
 * element is stored in a map under its identifier, with its href and whether its scorm type is
 * "sco". Linking waits until endDocument, so resources declared after the items still match. The
 * walk then copies sco and href into every node whose identifierref has a stored resource, appends
 * the deepest level to the caller's list and clears the map.
 */
package org.teldanix.play;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.teldanix.play.item.ImsItem;
import org.teldanix.ui.view.treeview.TreeBuilder;
import org.teldanix.ui.view.treeview.TreeStateManager;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ImsSAXHandler extends DefaultHandler {

	private TreeStateManager manager;
	private TreeBuilder treeBuilder;
	/**
	 * Caller-supplied list; endDocument appends the maximum item depth to it.
	 */
	private ArrayList list;
	
	public ImsSAXHandler(TreeStateManager manager,ArrayList list){
		this.manager = manager;
		this.treeBuilder = new TreeBuilder(this.manager);
		this.list = list;
	}
	/**
	 * The item most recently opened, which receives title text while inside a title element.
	 */
	private ImsItem item;
	private boolean isItem = false,isTitle = false;
	/**
	 * Maps a resource identifier to an ImsItem that carries only that resource's sco flag and
	 * href.
	 */
	private HashMap map = new HashMap();
	/**
	 * Level starts at -1 so the pre-increment in startElement puts top-level items at 0. An item
	 * nested in another gets 1, which raises max to 1.
	 */
	private int max = 0,level = -1;

	/**
	 * 递归遍历每一个结点设置SCO课件
	 * 
	 * @param node
	 */
	private void visit(final ImsItem node) {
		// endDocument calls this with null to start at the top of the tree. Nodes whose
		// identifierref has no stored resource keep their default sco and href.
		final List children = manager.getChildren(node);
		for (int i = 0, l = children.size(); i < l; i++) {
			final ImsItem n = (ImsItem) children.get(i);
			ImsItem item = (ImsItem) map.get(n.rid);
			if(item != null){
				n.sco = item.sco;
				n.href = item.href;
			}
			// Recurses only into nodes that have children, so leaves are handled within their
			// parent's loop.
			if (!manager.getChildren(n).isEmpty()) {
				visit(n);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		String str = new String(ch, start, length);
		// Text is taken only while inside both an item and a title, so a title outside any item is
		// ignored. Each chunk replaces the previous one.
		if (isItem && isTitle) {
			item.title = str;
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// 遍历每一个结点确定是否是SCO课件，并设置链接
		visit(null);
		// 最大层数
		list.add(max);
		map.clear();
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (localName.equals(Tag_Item)) {
			isItem = false;
			// Undoes the increment from startElement so sibling items return to the same depth.
			level--;
		} else if (localName.equals(Tag_title)) {
			isTitle = false;
		}
	}

	/**
	 * 获取遍历结果
	 * 
	 * @return
	 */
	public String getResult() {
		return "";
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if (localName.equals(Tag_Item)) {
			item = new ImsItem();
			item.rid = attributes.getValue(Attr_identifierref);
			item.sid = attributes.getValue(Attr_identifier);
			// parseBoolean yields false for a missing attribute or any value other than "true" in
			// any case.
			item.visible = Boolean.parseBoolean(attributes.getValue(Attr_isvisible));
			isItem = true;
			// Pre-increments so that the node is added at its own depth.
			treeBuilder.sequentiallyAddNextNode(item, ++level);
			if (level > max) {
				max = level;
			}
		} else if (localName.equals(Tag_title)) {
			isTitle = true;
		} else if (localName.equals(Tag_resource)) {
			String id = attributes.getValue(Attr_identifier);
			// Keeps the first resource seen for an identifier and ignores later duplicates.
			if (!map.containsKey(id)) {
				ImsItem resource = new ImsItem();
				// Comparing from the constant side gives false, not an exception, when the
				// attribute is absent.
				if(Attr_scormtype_value.equals(attributes.getValue(Attr_scormtype))){
					resource.sco = true;
				}
				resource.href = attributes.getValue(Atte_href);
				map.put(id, resource);
			}
		}
	}

	private static final String Tag_Item = "item"; // 结点，遍历的时候确定是否是SCO课件

	private static final String Tag_resource = "resource"; // 资源单位

	private static final String Tag_title = "title"; // 标题


	private static final String Attr_identifier = "identifier"; // 唯一标识

	private static final String Attr_identifierref = "identifierref"; // 指向resouce
																		// identifier
																		// 与resource
																		// id
																		// 相对应

	private static final String Attr_isvisible = "isvisible"; // 是否可见

	private static final String Attr_scormtype = "adlcp:scormtype"; // SCO课件类型选择

	private static final String Attr_scormtype_value = "sco"; // SCO课件类型数值

	private static final String Atte_href = "href"; // SCO课件链接地址
}
