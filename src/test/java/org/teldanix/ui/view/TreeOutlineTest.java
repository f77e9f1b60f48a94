/*
 * Parses a small IMS manifest with ImsSAXHandler into an InMemoryTreeStateManager, then checks the
 * outline it builds: the order of the top-level items, sibling and parent links, the href taken
 * from the resource an item points at, the level of a nested item and the levels list the handler
 * fills. The second test builds a four-node tree with TreeBuilder and wraps it in an
 * AbstractTreeViewAdapter whose rows are bare Views. It then checks that clicks open and close a
 * branch and change the number of visible rows.
 */
package org.teldanix.ui.view;

import android.app.Activity;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teldanix.play.ImsSAXHandler;
import org.teldanix.play.item.ImsItem;
import org.teldanix.ui.view.treeview.AbstractTreeViewAdapter;
import org.teldanix.ui.view.treeview.InMemoryTreeStateManager;
import org.teldanix.ui.view.treeview.TreeBuilder;
import org.teldanix.ui.view.treeview.TreeConfigurationException;
import org.teldanix.ui.view.treeview.TreeNodeInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The course outline as ImsSAXHandler builds it, and the expand/collapse the outline list does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TreeOutlineTest {

	/**
	 * Two chapters: c1 holds s1 and s2, which point at resources r1 and r2, and c2 points at r1,
	 * so s2 is expected to carry b/1.html, the href of r2.
	 */
	private static final String MANIFEST = "<manifest><organizations><organization>"
			+ "<item identifier='c1'><title>第一章</title>"
			+ "<item identifier='s1' identifierref='r1'><title>1.1</title></item>"
			+ "<item identifier='s2' identifierref='r2'><title>1.2</title></item></item>"
			+ "<item identifier='c2' identifierref='r1'><title>第二章</title></item>"
			+ "</organization></organizations><resources>"
			+ "<resource identifier='r1' href='a/1.html'/><resource identifier='r2' href='b/1.html'/>"
			+ "</resources></manifest>";

	/**
	 * Joins the title of each element with single spaces; any element that is not an ImsItem
	 * throws ClassCastException at the cast.
	 */
	private static String titles(java.util.List ids) {
		StringBuilder sb = new StringBuilder();
		for (Object o : ids) {
			sb.append(((ImsItem) o).title).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void manifestBuildsOutlineInDocumentOrder() throws Exception {
		InMemoryTreeStateManager manager = new InMemoryTreeStateManager();
		ArrayList levels = new ArrayList();
		SAXParserFactory f = SAXParserFactory.newInstance();
		// With namespace awareness on, the SAX parser fills in local names for the handler's
		// element callbacks.
		f.setNamespaceAware(true);
		f.newSAXParser().parse(new ByteArrayInputStream(MANIFEST.getBytes("UTF-8")), new ImsSAXHandler(manager, levels));

		assertEquals("第一章 第二章", titles(manager.getChildren(null)));
		ImsItem c1 = (ImsItem) manager.getChildren(null).get(0);
		ImsItem s1 = (ImsItem) manager.getChildren(c1).get(0);
		ImsItem s2 = (ImsItem) manager.getNextSibling(s1);
		assertEquals("1.2", s2.title);
		assertEquals("b/1.html", s2.href);
		assertNull(manager.getNextSibling(s2));
		assertEquals(s1, manager.getPreviousSibling(s2));
		assertEquals(c1, manager.getParent(s2));
		assertEquals("第二章", ((ImsItem) manager.getNextSibling(c1)).title);
		assertEquals(1, manager.getNodeInfo(s2).getLevel());
		assertEquals(Arrays.asList(1), levels);

		// A new TreeBuilder on the filled manager has no earlier node, so a first node at level 1
		// would have no parent and must throw TreeConfigurationException.
		try {
			new TreeBuilder(manager).sequentiallyAddNextNode(new ImsItem(), 1);
			fail("a first node below level 0 has no parent");
		} catch (TreeConfigurationException expected) {
		}
	}

	@Test
	public void clickExpandsAndCollapsesABranch() {
		InMemoryTreeStateManager manager = new InMemoryTreeStateManager();
		TreeBuilder builder = new TreeBuilder(manager);
		// Added in order A(0), A1(1), A1x(2), B(0): A1 becomes a child of A, A1x a child of A1,
		// and B a second root.
		for (String[] n : new String[][] { { "A", "0" }, { "A1", "1" }, { "A1x", "2" }, { "B", "0" } }) {
			builder.sequentiallyAddNextNode(n[0], Integer.parseInt(n[1]));
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Row views are plain Views and updateView hands back the view unchanged, because only
		// counts, ids and expansion state are checked.
		AbstractTreeViewAdapter adapter = new AbstractTreeViewAdapter(activity, manager, 3) {
			@Override
			public View getNewChildView(TreeNodeInfo info) {
				return new View(getActivity());
			}

			@Override
			public View updateView(View view, TreeNodeInfo info) {
				return view;
			}
		};
		// Nothing is collapsed yet, so all four nodes are rows.
		assertEquals(4, adapter.getCount());

		manager.collapseChildren(null);
		assertEquals(Arrays.asList("A", "B"), Arrays.asList(adapter.getTreeId(0), adapter.getTreeId(1)));
		// Expanding A shows only its direct child, so the rows are A, A1 and B, which makes 3; A1x
		// stays hidden under the still-collapsed A1.
		adapter.handleItemClick(null, "A");
		assertEquals(3, adapter.getCount());
		assertEquals("A1", adapter.getTreeId(1));
		assertTrue(adapter.getTreeNodeInfo(0).isExpanded());
		// B has no children, so clicking it leaves the count at 3.
		adapter.handleItemClick(null, "B");
		assertEquals(3, adapter.getCount());
		// A second click on A collapses it again, which leaves A and B.
		adapter.handleItemClick(null, "A");
		assertEquals(2, adapter.getCount());
	}
}
