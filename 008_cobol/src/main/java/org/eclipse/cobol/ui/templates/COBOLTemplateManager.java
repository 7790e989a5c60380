package org.eclipse.cobol.ui.templates;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.cobol.core.CorePlugin;
import org.eclipse.cobol.core.common.ICOBOLContributor;
import org.eclipse.cobol.core.common.ICOBOLTemplateSupport;
import org.eclipse.cobol.ui.CBDTUiPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Manager for the content assist templates for the COBOL editor.
 *
 */
public class COBOLTemplateManager implements IPropertyChangeListener {
	public static final String TEMPLATE_FILE = "templates.xml"; //$NON-NLS-1$
	private static final String ROOT_TAG = "syntaxtemplate";
	private static final String CATEGORY_TAG = "category";
	private static final String TEMPLATE_TAG = "template";
	private static final String NAME_ATTRIBUTE = "name";
	private static final String DESCRIPTION_ATTRIBUTE = "description";
	private static final String KEYWORD_ATTRIBUTE = "keyword";
	private static final String EXPANDED_ATTRIBUTE = "expanded";
	private static final String TEXT_TAG = "#text";
	private static final String TRUE = "true";
	private static final String FALSE = "false";

	private static COBOLTemplateManager fTemplateManager = null;

	private ArrayList<Template> fAllTemplates = null;
	private ArrayList<Template> fSpecificTemplates = null;
	private ArrayList fVenoderTemplateList = null;

	private String currentDivisionInRecursive = "";
	private boolean startAdd = false;

	/**
	 * Constructs a new instance of COBOLTemplateManager.
	 */
	private COBOLTemplateManager() {
		fVenoderTemplateList = new ArrayList<VendorTemplateList>(10);
	}

	/**
	 * Returns an instance of COBOLTemplateManager.
	 * 
	 * @return COBOLTemplateManager
	 */
	public static COBOLTemplateManager getInstance() {
		// A NullPointerException during first construction is only logged, so the method can
		// return a manager that never registered as a preference listener, or null if the
		// constructor itself failed.
		try {
			if (fTemplateManager == null) {
				fTemplateManager = new COBOLTemplateManager();
				// create() dereferences the static fTemplateManager, so the field must be assigned
				// before create() runs; calling create() first would throw a NullPointerException.
				fTemplateManager.create();
				// Registering as a listener means every preference change in the core store
				// re-runs create() and changeTemplates() through propertyChange.
				CorePlugin.getDefault().getPreferenceStore()
						.addPropertyChangeListener(fTemplateManager);
			}
		} catch (NullPointerException npe) {
			CBDTUiPlugin.logError(npe);
		}
		return fTemplateManager;
	}

	/**
	 * Loads the templates of the default contributor (or the default
	 * templates) and saves them back.
	 */
	public void create() {
		CBDTUiPlugin.logTraceMessage("starting create template manager"); //$NON-NLS-1$

		try {
			ICOBOLContributor defaultContributor = CorePlugin.getDefault()
					.getDefaultCOBOLContributor();
			InputStream is = null;
			OSTemplateSupport osTempSupport = null;

			osTempSupport = new OSTemplateSupport();

			if (defaultContributor != null) {
				CBDTUiPlugin.logTraceMessage("default contributor is not null");
				ICOBOLTemplateSupport tempSupp = defaultContributor
						.getCOBOLTemplateSupport();
				if (tempSupp != null) {
					// Templates are read from the contributor only once; after populateTreeModel
					// has stored a VendorTemplateList for this contributor, later calls skip the
					// read and rely on changeTemplates() to restore the tree.
					if (getVendorTemplateList(defaultContributor) == null) {
						is = tempSupp.getTemplateInputStream();
						fTemplateManager.addFromStream(is);
					}
				}
			} else {
				is = osTempSupport.getTemplateInputStream();
				fTemplateManager.addFromStream(is);
			}

			// The tree is written back even when nothing was read, so a call that skipped loading
			// still rewrites the contributor's output with the current tree.
			if (defaultContributor != null) {
				fTemplateManager.save();
			} else {
				fTemplateManager.saveToFile(osTempSupport
						.getTemplateOutputStream());
			}

		} catch (COBOLTemplateException e) {
			// handle the exception
			CBDTUiPlugin.logError(e);
			MessageDialog.openError(null, Messages
					.getString("COBOLTemplateManager.error.title"), e
					.getMessage());
			// On a load or save failure the whole root tree is emptied, so the editor runs with no
			// templates rather than a half-built tree.
			fTemplateManager.clear(Category.getRootCategoryInstance());
		}
	}

	/**
	 * Parses the XML read from the given stream into the template tree.
	 *
	 * @param inputStream java.io.InputStream containing XML file to be parsed.
	 *
	 * @exception COBOLTemplateException.
	 */
	public void addFromStream(final InputStream inputStream)
			throws COBOLTemplateException {

		InputStream is = inputStream;

		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// This must be done before newDocumentBuilder(), since features set afterwards do not
			// reach a builder that already exists.
			disableExternalEntities(docBuilderFactory);
			DocumentBuilder db = docBuilderFactory.newDocumentBuilder();
			// parse and get the document that maps to the file
			Document doc = db.parse(new InputSource(is));
			// Get Document Element.
			Category cat = Category.getRootCategoryInstance();

			//Get the node and retrieve its attributes.
			Node syntaxtemplateNode = doc.getElementsByTagName(ROOT_TAG).item(0);
			// A document with no root element makes item(0) null; the resulting
			// NullPointerException is turned into COBOLTemplateException by the outer catch.
			NamedNodeMap nnMap = syntaxtemplateNode.getAttributes();

			if (nnMap != null) {
				try {
					Node expNode = nnMap.getNamedItem(EXPANDED_ATTRIBUTE);
					if (expNode != null) {
						String expanded = expNode.getNodeValue();
						if (expanded != null) {
							cat.setExpandedState(expanded.trim()
									.equalsIgnoreCase(TRUE));
						}
					}
				} catch (NullPointerException e) {
					//there was a problem retrieving the node
					e.printStackTrace();
				}
			}
			NodeList nl = doc.getElementsByTagName(ROOT_TAG).item(0)
					.getChildNodes();

			Stack<Object> nodeStack = new Stack<Object>();

			// push the nodelist on first
			nodeStack.push(cat);
			nodeStack.push(nl);
			populateTreeModel(nodeStack);
		} catch (ParserConfigurationException e) {
			throw new COBOLTemplateException(e.getMessage());
		} catch (IOException e) {
			throw new COBOLTemplateException(e.getMessage());
		} catch (SAXException e) {
			throw new COBOLTemplateException(e.getMessage());
		} catch (NullPointerException e) {
			throw new COBOLTemplateException(Messages
					.getString("COBOLTemplateManager.error.message1")); //$NON-NLS-1$
		} finally {
			//close the stream
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (IOException e) {
				CBDTUiPlugin.logError(e);
			}
		}
	}

	/**
	 * Turns off the resolution of external entities and DTDs.
	 *
	 * @param factory
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		try {
			// A parser that rejects the first feature throws before the later ones are tried,
			// leaving them at their defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
	}

	/**
	 * Save the XML representation of the Tree Model using OutputStream
	 *
	 * @param out java.io.OutputStream.
	 * @exception COBOLTemplateException.
	 */
	public void saveToFile(final OutputStream out)
			throws COBOLTemplateException {
		// This overload closes the caller's stream when done, even when writing fails.
		OutputStream os = out;
		try {
			saveToStream(os);
		} catch (Exception e) {
			throw new COBOLTemplateException(e.getMessage());
		} finally {
			//close the stream
			try {
				if (os != null) {
					os.close();
					os = null;
				}
			} catch (IOException e) {
				CBDTUiPlugin.logError(e);
			}
		}

	}

	/**
	 * Save the XML representation of the Tree Model to the File.
	 *
	 * @param file
	 * @exception COBOLTemplateException.
	 */
	public void saveToFile(File file) throws COBOLTemplateException {
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			saveToStream(os);
		} catch (Exception e) {
			throw new COBOLTemplateException(e.getMessage());
		} finally {
			//close the stream
			try {
				if (os != null) {
					os.close();
					os = null;
				}
			} catch (IOException e) {
				CBDTUiPlugin.logError(e);
			}
		}
	}

	/**
	 * Write the XML representation of the Tree Model to the given stream.
	 *
	 * @param OS
	 * @exception COBOLTemplateException.
	 */
	public void saveToStream(final OutputStream OS)
			throws COBOLTemplateException {

		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = docBuilderFactory.newDocumentBuilder();
			Document doc = db.newDocument();
			Node firstNode = doc.createElement(ROOT_TAG);
			doc.appendChild(firstNode);

			NamedNodeMap nnMap = firstNode.getAttributes();

			//Add attribute store if the root node is expanded or not
			Attr expandedAttr = doc.createAttribute(EXPANDED_ATTRIBUTE);
			if (Category.getRootCategoryInstance().isExpandedState())
				expandedAttr.setValue(TRUE);
			else
				expandedAttr.setValue(FALSE);
			nnMap.setNamedItem(expandedAttr);

			// get the child categories and templates
			Category cat = Category.getRootCategoryInstance();

			Stack<Object> nodeStack = new Stack<Object>();
			nodeStack.push(cat);
			// Same pairing as on load: the Category goes below and its DOM node goes on top.
			nodeStack.push(firstNode);

			populateXML(nodeStack, doc);

			try {
				//Output the content to file
				StreamResult result = new StreamResult(OS);
				DOMSource source = new DOMSource(doc);
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
				// The root expanded attribute is written separately because populateXML only
				// writes attributes for child categories.
				transformer.setOutputProperty("encoding", "UTF-8");
				
				transformer.transform(source, result);

			} catch (TransformerConfigurationException tConfEx) {
				// Transformer errors are wrapped as IOException so the outer catch reports every
				// output failure as one COBOLTemplateException.
				throw (IOException) new IOException().initCause(tConfEx);
			} catch (TransformerException tEx) {
				throw (IOException) new IOException().initCause(tEx);
			}

		} catch (ParserConfigurationException e1) {
			throw new COBOLTemplateException(e1.getMessage());
		} catch (IOException e2) {
			throw new COBOLTemplateException(e2.getMessage());
		}
	}

	/**
	 * Saves the templates to the output stream of the default contributor,
	 * or to the default template location.
	 */

	public void save() throws COBOLTemplateException {
		ICOBOLContributor contributor = CorePlugin.getDefault()
				.getDefaultCOBOLContributor();
		ICOBOLTemplateSupport tempSupp = null;
		if (contributor != null) {
			tempSupp = contributor.getCOBOLTemplateSupport();
			if (tempSupp != null) {
				// A contributor without template support is silently skipped and nothing is
				// written.
				OutputStream os = tempSupp.getTemplateOutputStream();
				saveToFile(os);
			}
		} else {
			OSTemplateSupport templateSupport = new OSTemplateSupport();
			OutputStream os = templateSupport.getTemplateOutputStream();
			saveToFile(os);
		}
	}
	
	/**
	 * Returns the category named by the categoryName parameter.
	 * @param categoryName The name of the category to look for.
	 * @param root The root category to search.
	 * @return The category with the specified name, or null.
	 */
	private Category getExistingCategory(String categoryName, Category root) {
		Category[] children = root.getCategoryChildren();
		int numChildren = children.length;

		for (int index = 0; index < numChildren; index++) {
			// Names are compared ignoring case, so an imported "Data" category merges into an
			// existing "DATA" one.
			if (categoryName.equalsIgnoreCase(children[index].getName())) {
				return children[index];
			}
		}
		return null;
	}

	/**
	 * Parse the DOM tree and build the model. A stack is used to keep track of
	 * the Category - DOM node relationship.
	 *
	 * @param nodeStack
	 */
	private void populateTreeModel(Stack<Object> nodeStack)
			throws COBOLTemplateException {
		String nodevalue = "";
		String description = "";
		Category cat = null;
		NodeList nl = null;
		// Each pass handles one category level; child categories are pushed and handled later, so
		// parsing is depth first with no recursion.
		while (!(nodeStack.empty())) {
			// Get the Node list
			nl = (NodeList) nodeStack.pop();
			// get the Category associated with it
			cat = (Category) nodeStack.pop();
			int numberNodes = nl.getLength();
			for (int j = 0; j != numberNodes; j++) {
				Node node_j = nl.item(j);
				// Whitespace text nodes between elements are skipped; only elements carry
				// attributes.
				if (!(node_j.getNodeName().equals(TEXT_TAG))) {
					NamedNodeMap nnMap = node_j.getAttributes();
					if (nnMap != null) {
						// A category or template element without a name or description attribute
						// throws a NullPointerException, which callers report as an invalid file.
						nodevalue = nnMap.getNamedItem(NAME_ATTRIBUTE)
								.getNodeValue();
						description = nnMap.getNamedItem(DESCRIPTION_ATTRIBUTE)
								.getNodeValue();
						if (node_j.getNodeName().equals(CATEGORY_TAG)) {
							Category category = null;
							// An existing category of the same name is reused and only its
							// description replaced, so importing twice merges templates into one
							// category instead of duplicating it.
							category = getExistingCategory(nodevalue, cat);
							if (category == null) {
								category = new Category(nodevalue, description, cat);
								cat.addCategoryChild(category);
							} else {
								category.setDescription(description);
							}
							try {
								Node exp = nnMap
										.getNamedItem(EXPANDED_ATTRIBUTE);
								if (exp != null) {
									String expanded = exp.getNodeValue();
									if (expanded != null) {
										category.setExpandedState(expanded
												.trim().equalsIgnoreCase(TRUE));
									}
								}
							} catch (NullPointerException npe) {
								// There may not be an expanded state associated
								// with the node.
							}
							nodeStack.push(category);
							nodeStack.push(node_j.getChildNodes());

						} else if (node_j.getNodeName().equals(TEMPLATE_TAG)) {
							Category parentCategory = null;
							parentCategory = cat;
							String key = nnMap.getNamedItem(KEYWORD_ATTRIBUTE)
									.getNodeValue();
							NodeList xmlTemplate = node_j.getChildNodes();
							String pattern = "";
							// Only the first child node becomes the pattern; an empty template
							// element gives an empty pattern.
							if (xmlTemplate.getLength() != 0)
								pattern = xmlTemplate.item(0).getNodeValue();
							COBOLTemplate template = new COBOLTemplate(nodevalue,
									description, key, pattern, parentCategory);
							parentCategory.addTemplateChild(template);
						}

					}

				}
			}
		}
		// The root's children are stored as the vendor snapshot only the first time per
		// contributor; later loads do not update it.
		addToVendorList(Category.getRootCategoryInstance()
				.getCategoryChildren(), Category.getRootCategoryInstance()
				.getTemplateChildren());
	}

	/**
	 * Walk the Tree model and build the XML tree. A stack is used to keep
	 * track of the DOM node-Category relationship.
	 *
	 * @param nodeStack
	 * @param doc
	 */
	private void populateXML(Stack<Object> nodeStack, Document doc)
			throws COBOLTemplateException {
		Category cat = null;
		Node node = null;
		while (!(nodeStack.empty())) {
			// get the node to which categories or templates are associated
			node = (Node) nodeStack.pop();
			// Parsing those Category objects which are encountered during stack
			// travesal
			cat = (Category) nodeStack.pop();
			Category[] categories = cat.getCategoryChildren();
			COBOLTemplate[] templates = cat.getTemplateChildren();
			// Child categories are pushed after their XML node is created, so document order
			// matches the model while deeper levels are filled in later.
			for (int i = 0; i < categories.length; i++) {
				Node xmlNode = createCategoryNode(categories[i], node, doc);
				nodeStack.push(categories[i]);
				nodeStack.push(xmlNode);
			}
			for (int i = 0; i < templates.length; i++) {
				createTemplateNode(templates[i], node, doc);
			}
		}
	}

	/**
	 * Exports the categories to a file. The method supports templates or
	 * categories at the same time.
	 *
	 * @param file
	 * @param cats
	 * @param templates
	 * @exception COBOLTemplateException.
	 */
	public void exportTemplates(File file, Category[] cats,
			COBOLTemplate[] templates) throws COBOLTemplateException {
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = docBuilderFactory.newDocumentBuilder();
			Document doc = db.newDocument();
			Node firstNode = doc.createElement(ROOT_TAG);
			doc.appendChild(firstNode);

			Node node = null;
			Stack<Object> nodeStack = new Stack<Object>();
			// Each selected category is written with all of its subtree, and the stack is emptied
			// before the next one starts.
			if ((cats != null)) {
				for (int i = 0; i < cats.length; i++) {
					node = createCategoryNode(cats[i], firstNode, doc);
					// push the category
					nodeStack.push(cats[i]);
					// push the node to which it is associated
					nodeStack.push(node);
					populateXML(nodeStack, doc);
				}
			}
			// Loose templates are attached directly under the root element, beside the exported
			// categories.
			if (templates != null) {
				if (templates.length > 0) {
					for (int i = 0; i < templates.length; i++) {
						createTemplateNode(templates[i], firstNode, doc);
					}
				}
			}
			try {
				//Output the content to a file
				StreamResult result = new StreamResult(os);
				DOMSource source = new DOMSource(doc);
				Transformer transformer = TransformerFactory.newInstance()
						.newTransformer();
				transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
				transformer.setOutputProperty("encoding", "UTF-8");

				transformer.transform(source, result);
			} catch (TransformerConfigurationException tConfEx) {
				throw (IOException) new IOException().initCause(tConfEx);
			} catch (TransformerException tEx) {
				throw (IOException) new IOException().initCause(tEx);
			}
		}

		catch (ParserConfigurationException e2) {
			throw new COBOLTemplateException(e2.getMessage());
		} catch (IOException e1) {
			throw new COBOLTemplateException(e1.getMessage());
		} finally {
			try{
				if (os !=  null){
					os.close();
					os = null;
				}
			}catch (IOException e){
				CBDTUiPlugin.logError(e);
			}
		}
	}

	/**
	 * Create a node in XML for the Category
	 *
	 * @param cat
	 * @param parent
	 * @param doc
	 * @return
	 */
	private Node createCategoryNode(Category cat, Node parent, Document doc) {
		Node node = doc.createElement(CATEGORY_TAG);
		parent.appendChild(node);
		NamedNodeMap nnMap = node.getAttributes();

		Attr nameAttr = doc.createAttribute(NAME_ATTRIBUTE);
		nameAttr.setValue(cat.getName());
		nnMap.setNamedItem(nameAttr);

		Attr descriptionAttr = doc.createAttribute(DESCRIPTION_ATTRIBUTE);
		descriptionAttr.setValue(cat.getDescription());
		nnMap.setNamedItem(descriptionAttr);

		Attr expandedAttr = doc.createAttribute(EXPANDED_ATTRIBUTE);
		if (cat.isExpandedState())
			expandedAttr.setValue(TRUE);
		else
			expandedAttr.setValue(FALSE);
		nnMap.setNamedItem(expandedAttr);

		return node;
	}

	/**
	 * Create a node in XML for the Template
	 *
	 * @param temp
	 * @param parent
	 * @param doc
	 * @return
	 */
	private Node createTemplateNode(COBOLTemplate temp, Node parent,
			Document doc) {
		Node node = doc.createElement(TEMPLATE_TAG);
		parent.appendChild(node);

		NamedNodeMap nnMap = node.getAttributes();
		Attr x = null;
		x = doc.createAttribute(DESCRIPTION_ATTRIBUTE);
		x.setValue(temp.getDescription());
		nnMap.setNamedItem(x);

		x = null;
		x = doc.createAttribute(KEYWORD_ATTRIBUTE);
		x.setValue(temp.getKeyword());
		nnMap.setNamedItem(x);

		x = null;
		x = doc.createAttribute(NAME_ATTRIBUTE);
		x.setValue(temp.getName());
		nnMap.setNamedItem(x);

		// The pattern is stored as a text node, which is why loading takes the first child's value
		// as the pattern.
		Node templateNode = doc.createTextNode(temp.getPattern());
		node.appendChild(templateNode);
		return node;
	}

	/**
	 * Imports XML file to the existing template file.
	 *
	 * @param cat
	 * @param file
	 * @exception COBOLTemplateException.
	 */
	public void importTemplate(final Category cat, final File file)
			throws COBOLTemplateException {

		FileInputStream fis = null;

		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(docBuilderFactory);
			DocumentBuilder db = docBuilderFactory.newDocumentBuilder();
			fis = new FileInputStream(file);
			Document doc = db.parse(new InputSource(fis));
			// Unlike addFromStream, the root's expanded attribute is ignored, and imported content
			// is merged under the given category, not the root.
			Node syntaxtemplateNode = doc.getElementsByTagName(ROOT_TAG).item(0);
			
			// populate only when file is valid
			NodeList nl = syntaxtemplateNode.getChildNodes();
			Stack<Object> nodeStack = new Stack<Object>();
			// push the model
			nodeStack.push(cat);
			// push the node list
			nodeStack.push(nl);
			populateTreeModel(nodeStack);

		} catch (ParserConfigurationException e1) {
			throw new COBOLTemplateException(e1.getMessage());
		} catch (IOException e2) {
			throw new COBOLTemplateException(e2.getMessage());
		} catch (SAXException e3) {
			throw new COBOLTemplateException(e3.getMessage());
		} catch (NullPointerException npe) {
			throw new COBOLTemplateException(Messages
					.getString("COBOLTemplateManager.error.message1")); //$NON-NLS-1$
		} finally {
			//close the stream
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				CBDTUiPlugin.logError(e);
			}
		}
	}

	/**
	 * Reset the custom templates, which takes the templates from the
	 * contributor's or the default template stream.
	 */
	public void reset() throws COBOLTemplateException {
		// This clears all categories and templates in the Categories Array.
		// No need to check if any nodes are selected
		clear(Category.getRootCategoryInstance());
		ICOBOLContributor contributor = CorePlugin.getDefault()
				.getDefaultCOBOLContributor();
		ICOBOLTemplateSupport tempSupp = null;
		if (contributor != null) {
			tempSupp = contributor.getCOBOLTemplateSupport();
			if (tempSupp != null) {
				// reset reads the contributor's current template stream, while restoreDefaults
				// reads its defaults stream.
				fTemplateManager.addFromStream(tempSupp.getTemplateInputStream());
			}	
		} else {
			OSTemplateSupport templateSupport = new OSTemplateSupport();
			fTemplateManager.addFromStream(templateSupport.getTemplateInputStream());
		}

	}

	/**
	 * Restores the default templates from the contributor's defaults stream,
	 * or from the built-in defaults.
	 */
	public void restoreDefaults() throws COBOLTemplateException {
		// This clears all categories and templates in the Categories Array.
		// No need to check if any nodes are selected
		clear(Category.getRootCategoryInstance());
		InputStream is = null;
		ICOBOLContributor contributor = CorePlugin.getDefault()
				.getDefaultCOBOLContributor();
		ICOBOLTemplateSupport tempSupp = null;
		if (contributor != null) {
			tempSupp = contributor.getCOBOLTemplateSupport();
			if (tempSupp != null) {
				is = tempSupp.getDefaultsInputStream();
			}
		}
		// The built-in defaults are used when there is no contributor, the contributor has no
		// template support, or its defaults stream is null.
		if (is != null) {
			getInstance().addFromStream(is);
		} else {
			OSTemplateSupport templateSupport = new OSTemplateSupport();
			InputStream defaultStream = templateSupport.getDefaultsInputStream();
			getInstance().addFromStream(defaultStream);
		}

	}

	/**
	 * Clears all the categories and templates from the given category
	 *
	 */
	public void clear(Category cat) {
		cat.clearChildren();
	}

	/**
	 * This method returns the list of all templates present in the template tree
	 *
	 * @return
	 */
	public ArrayList getAllTemplates() {
		// The list is rebuilt on each call, so callers get the current tree but the returned list
		// is shared and replaced by the next call.
		fAllTemplates = null;
		Category cat = Category.getRootCategoryInstance();
		fAllTemplates = new ArrayList<Template>();
		populateTemplateList(cat);
		return fAllTemplates;
	}

	/**
	 * This method returns the sorted templates of the category or division
	 * with the given name
	 * 
	 */
	public List<Template> getTemplateByName(String rNodeName) {
		// The recursion below adds to this field, so it has to be reset before each search.
		fSpecificTemplates = new ArrayList<Template>(15);
		Category rCat = Category.getRootCategoryInstance();
		List list = populateRequestedList(rCat, rNodeName);
		// The same template can be added more than once by the recursion, so duplicates are
		// removed and the result is sorted with COBOLTemplate as comparator.
		HashSet set = new HashSet(list);
		ArrayList newList = new ArrayList(set);
		Collections.sort(newList, new COBOLTemplate());
		return newList;
	}

	private List<Template> populateRequestedList(Category rcat, String rName) {
		String requestedName = rName;
		// startAdd and currentDivisionInRecursive are fields, so state from one branch carries
		// into its siblings and into later calls.
		if (rcat.getName().equals(requestedName)) {
			startAdd = true;
		}
		List list = new ArrayList();
		// This null check comes after rcat.getName() was already called, so a null rcat fails
		// above it.
		if (rcat != null) {
			COBOLTemplate[] temp = rcat.getTemplateChildren();
			int numOfTemplates = temp.length;
			if (temp != null && numOfTemplates > 0 && startAdd) {
				for (int i = 0; i < numOfTemplates; i++) {
					list.add(temp[i]);
				}
				startAdd = false;
			}
			Category[] cats = rcat.getCategoryChildren();
			if ((cats != null)) {
				int numOfCategories = cats.length;
				for (int i = 0; i < numOfCategories; i++) {
					if (cats[i].getName().contains("DIVISION"))
						currentDivisionInRecursive = cats[i].getName();
					// Categories named "Reference" are always searched, whatever division is asked
					// for.
					if (cats[i].getName().equalsIgnoreCase("Reference")) {
						populateRequestedList(cats[i], rName);
					}
					// Once a DIVISION category matches the requested name, every later sibling is
					// searched as well until another DIVISION name replaces it.
					if (currentDivisionInRecursive.equals(requestedName)) {
						startAdd = true;
						populateRequestedList(cats[i], rName);
					}
				}
			}
		}
		COBOLTemplate template = null;
		Object[] tElements = new Object[list.size()];
		// tempItem is filled but never read; only the add to fSpecificTemplates has an effect.
		Object[] tempItem = new Object[4];
		tElements = list.toArray();
		for (int i = 0; i < list.size(); i++) {
			template = (COBOLTemplate) tElements[i];
			tempItem[0] = template.getName();
			tempItem[1] = template.getKeyword();
			tempItem[2] = template.getDescription();
			tempItem[3] = template.getPattern();
			fSpecificTemplates.add(template);
		}
		return fSpecificTemplates;
	}

	/**
	 * Populates the list whenever there is a change in template
	 */
	private void populateTemplateList(Category tempCat) {
		Category cat = tempCat;
		List list = new ArrayList();
		if (cat != null) {
			COBOLTemplate[] temp1 = cat.getTemplateChildren();
			int numofTemplates = temp1.length;
			if (temp1 != null && numofTemplates > 0) {
				for (int i = 0; i < numofTemplates; i++) {
					list.add(temp1[i]);
				}
			}
			Category[] cats = cat.getCategoryChildren();
			if (cats != null) {
				for (Category element : cats) {
					populateTemplateList(element);
				}
			}
		}
		COBOLTemplate template = null;
		Object[] temp = new Object[list.size()];
		Object[] tempItem = new Object[4];
		temp = list.toArray();
		for (int i = 0; i < list.size(); i++) {
			template = (COBOLTemplate) temp[i];
			tempItem[0] = template.getName();
			tempItem[1] = template.getKeyword();
			tempItem[2] = template.getDescription();
			tempItem[3] = template.getPattern();
			fAllTemplates.add(template);
		}
	}

	/**
	 * This method traverses recursively and puts the expanded category in a
	 * list.
	 *
	 * @param cat
	 *            Category
	 * @param expandedElements
	 *            List
	 */
	public void getExpandedElements(Category cat, ArrayList expandedElements) {
		// Expanded categories are collected and their flag is cleared; children of a collapsed
		// category are never visited.
		if (cat.isExpandedState()) {
			// reset the expanded state to false
			cat.setExpandedState(false);
			// put in list
			expandedElements.add(cat);
			// search its children for the expanded state
			Category[] catChildren = cat.getCategoryChildren();
			for (int i = 0; i < catChildren.length; i++) {
				getExpandedElements(catChildren[i], expandedElements);
			}
		}
	}

	/**
	 * Implement for the contributor capability
	 * 
	 * @param categories
	 * @param templates
	 */

	public void addToVendorList(Category[] categories,
			COBOLTemplate[] templates) {
		ICOBOLContributor defaultContributor = CorePlugin.getDefault()
				.getDefaultCOBOLContributor();
		if (defaultContributor != null) {
			if (getVendorTemplateList(defaultContributor) == null) {
				fVenoderTemplateList.add(new VendorTemplateList(
						defaultContributor, categories, templates));
			}
		}

	}

	public void changeTemplates() {
		ICOBOLContributor defaultContributor = CorePlugin.getDefault()
				.getDefaultCOBOLContributor();
		VendorTemplateList vendorTemplateList = null;
		// The tree is cleared even when no snapshot exists, so a contributor without a stored list
		// leaves the tree empty.
		Category.getRootCategoryInstance().clearChildren();
		if (defaultContributor != null) {
			vendorTemplateList = getVendorTemplateList(defaultContributor);
			if (vendorTemplateList != null) {
				// The stored Category objects are attached again themselves, so later edits to the
				// tree also change the snapshot.
				for (int i = 0; i < vendorTemplateList.getCategoryList().length; i++) {
					Category.getRootCategoryInstance().addCategoryChild(
							vendorTemplateList.getCategoryList()[i]);
				}
				for (int i = 0; i < vendorTemplateList.getTemplateList().length; i++) {
					Category.getRootCategoryInstance().addTemplateChild(
							vendorTemplateList
									.getTemplateList()[i]);
				}
		}
		} else {
			try {
				addFromStream(new OSTemplateSupport().getTemplateInputStream());
			} catch (COBOLTemplateException e) {
				CBDTUiPlugin.logError(e);
			}
		}
	}

	/**
	 * @param Contributor
	 * @return the template list of the contributor, or null
	 */
	private VendorTemplateList getVendorTemplateList(
			ICOBOLContributor Contributor) {
		for (int i = 0; i < fVenoderTemplateList.size(); i++) {
			VendorTemplateList vproj = (VendorTemplateList) fVenoderTemplateList
					.get(i);
			// Matching uses equals on the contributor, so at most one list per contributor is kept
			// and it is never replaced.
			if (vproj.getContributor().equals(Contributor)) {
				return vproj;
			}
		}
		return null;
	}

	class VendorTemplateList {
		private ICOBOLContributor contributor = null;
		private Category[] categories = null;
		private COBOLTemplate[] templates = null;

		public VendorTemplateList(ICOBOLContributor contributor,
				Category[] categories, COBOLTemplate[] templates) {

			this.contributor = contributor;
			this.categories = categories;
			this.templates = templates;

		}

		public Category[] getCategoryList() {
			if (categories != null) {
				return categories;
			}
			return new Category[0];
		}

		public COBOLTemplate[] getTemplateList() {
			if (templates != null) {
				return templates;
			}
			return new COBOLTemplate[0];
		}

		public ICOBOLContributor getContributor() {
			return contributor;
		}

	}

	/**
	 * Implement the IPropertyChange method for the vendor templates.
	 * 
	 * @param event
	 */

	public void propertyChange(PropertyChangeEvent event) {
		// create() comes first so a new default contributor gets its snapshot stored before
		// changeTemplates() looks it up.
		this.create();
		changeTemplates();
	}

}
