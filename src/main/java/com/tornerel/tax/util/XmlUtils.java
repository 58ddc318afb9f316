/*
 * XML DOM lookup helpers. Document-wide searches use getElementsByTagName, which covers all
 * descendants in document order. Child lookups scan only direct children by exact node name. Both
 * kinds can be narrowed by an attribute filter that passes only nodes whose named attribute equals
 * one of the allowed values. A Converter turns each matching node into a result; when a converter
 * returns null, the node is skipped.
 */
package com.tornerel.tax.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils {
    /**
     * Gives the trimmed text of every element with this tag anywhere in the document, with no
     * attribute filter.
     */
    public static List<String> getTextsByTag(final Document document,
                                             final String tag) {
        return getTextsByTagFiltered(document, tag, null, null);
    }

    public static List<String> getTextsByTagFiltered(final Document document,
                                                     final String tag,
                                                     final String filterAttrName,
                                                     final String filterAttrValue) {
        // Elements without a text first child convert to null and are dropped, so the list can be
        // shorter than the number of matching elements.
        final List<String> texts = getByTag(
                document,
                tag,
                filterAttrName,
                filterAttrValue,
                new Converter<String>() {
                    @Override
                    public String convert(Node node) {
                        return getNodeText(node);
                    }
                }
        );
        return texts;
    }

    /**
     * The identity converter keeps every matching node itself, so nothing is dropped except by the
     * filter.
     */
    public static List<Node> getNodesByTag(final Document document,
                                           final String tag,
                                           final String filterAttrName,
                                           final String filterAttrValue) {
        return getByTag(document, tag, filterAttrName, filterAttrValue, new Converter<Node>() {
            @Override
            public Node convert(Node node) {
                return node;
            }
        });
    }

    /**
     * Returns an empty list, never null, when the document is null, so callers can iterate without
     * checks.
     */
    public static <T> List<T> getByTag(final Document document,
                                       final String tag,
                                       final String filterAttrName,
                                       final String filterAttrValue,
                                       final Converter<T> converter) {
        List<T> result = new ArrayList<>();
        if (document == null) {
            return result;
        }

        NodeList nodeList = document.getElementsByTagName(tag);
        if (nodeList == null) {
            return result;
        }

        List<String> filterAttrValues = null;

        if (filterAttrValue != null) {
            // A single filter value becomes a one-element list, so the filter is an exact string
            // match. A null value turns the filter off entirely.
            filterAttrValues = Arrays.asList(filterAttrValue);
        }

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node == null) {
                continue;
            }

            if (matchesFilter(node, filterAttrName, filterAttrValues)) {
                T t = converter.convert(node);
                if (t != null) {
                    result.add(t);
                }
            }
        }
        return result;
    }

    /**
     * Only direct children of parent are searched, unlike the document-wide tag lookups.
     */
    public static Node getChildNode(final Node parent,
                                    final String tag) {
        return getFirstChildNode(parent, tag, null, null);
    }

    public static List<Node> getChildNodes(final Node parent,
                                           final String name) {
        return getChildNodesFiltered(parent, name, null, null);
    }

    /**
     * Returns null when parent or name is null or no child matches. Otherwise it returns the first
     * matching child in document order.
     */
    public static Node getFirstChildNode(final Node parent,
                                         final String name,
                                         final String filterAttrName,
                                         final List<String> filterAttrValues) {
        if (parent == null) return null;
        if (name == null) return null;

        List<Node> children = getChildNodesFiltered(parent, name, filterAttrName, filterAttrValues);
        if (children != null && !children.isEmpty()) {
            return children.get(0);
        } else {
            return null;
        }
    }

    /**
     * Unlike getByTag, this returns null, not an empty list, for a null parent or name.
     */
    public static List<Node> getChildNodesFiltered(final Node parent,
                                                   final String name,
                                                   final String filterAttrName,
                                                   final List<String> filterAttrValues) {
        if (parent == null) return null;
        if (name == null) return null;

        List<Node> result = new ArrayList<>();

        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // getNodeName is the qualified name, so a prefixed element such as "x:Tag" does not
            // match "Tag". Text nodes are named "#text" and are skipped for ordinary names.
            if (!child.getNodeName().equals(name)) {
                continue;
            }

            if (matchesFilter(child, filterAttrName, filterAttrValues)) {
                result.add(child);
            }
        }

        return result;
    }

    public static String getTextByTag(final Document document,
                                      final String name) {
        return getTextByTagFiltered(document, name, null, null);
    }

    public static String getTextByTagFiltered(final Document document,
                                              final String tag,
                                              final String filterAttrName,
                                              final String filterAttrValue) {
        return findByTag(document, tag, filterAttrName, filterAttrValue, new Converter<String>() {
            @Override
            public String convert(Node node) {
                return getNodeText(node);
            }
        });
    }

    /**
     * Returns the first match in document order whose converted value is non-null. Matches that
     * convert to null are passed over, and the search continues.
     */
    public static <T> T findByTag(final Document document,
                                  final String tag,
                                  final String filterAttrName,
                                  final String filterAttrValue,
                                  final Converter<T> converter) {
        if (document == null) {
            return null;
        }

        NodeList nodeList = document.getElementsByTagName(tag);
        if (nodeList == null) {
            return null;
        }

        List<String> filterAttrValues = null;

        if (filterAttrValue != null) {
            filterAttrValues = Arrays.asList(filterAttrValue);
        }

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);

            if (node == null) {
                continue;
            }

            if (matchesFilter(node, filterAttrName, filterAttrValues)) {
                T t = converter.convert(node);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Only the first child's value is read and trimmed. For example, <a> 15 <b/>more</a> yields
     * "15". When the first child is an element, its value is null, so the result is null.
     */
    public static String getNodeText(final Node node) {
        if (node == null) {
            return null;
        }
        if (node.getFirstChild() == null) {
            return null;
        }

        if (node.getFirstChild().getNodeValue() == null) {
            return null;
        }

        return node.getFirstChild().getNodeValue().trim();
    }

    public static String getAttribute(Node node, final String attrName) {
        if (node == null) {
            return null;
        }

        if (attrName == null) {
            return null;
        }

        Node attrNode = node.getAttributes().getNamedItem(attrName);
        if (attrNode != null) {
            return attrNode.getNodeValue();
        }

        return null;
    }

    /**
     * A missing attribute makes parseInt receive null, which throws NumberFormatException and so
     * yields null. For example, "12" gives 12, while "12px" gives null.
     */
    public static Integer getIntAttribute(Node node, final String attrName) {
        if (node == null) return null;
        if (attrName == null) return null;

        try {
            return Integer.parseInt(getAttribute(node, attrName));
        } catch (NumberFormatException e) {
        }
        return null;
    }

    // Without a filter name or values every node passes.
    public static boolean matchesFilter(final Node node,
                                        final String filterAttrName,
                                        final List<String> filterAttrValues) {
        // Both the attribute name and the allowed values must be non-null for filtering to apply.
        if (filterAttrName == null || filterAttrValues == null) {
            return true;
        }

        // The attribute value must equal one of the listed values exactly. For example, with name
        // "type" and values ["video/mp4"], type="video/mp4" passes and type="Video/MP4" does not.
        NamedNodeMap attributes = node.getAttributes();
        if (attributes != null) {
            Node attribute = attributes.getNamedItem(filterAttrName);
            if (attribute != null && filterAttrValues.contains(attribute.getNodeValue())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returning null drops the node from list results, or makes findByTag keep searching.
     */
    public interface Converter<T> {
        T convert(Node node);
    }
}
