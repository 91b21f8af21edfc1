/*
 * Finds the transparent car body and wheel image names for one car type in an XML resource config.
 * parseCarResource parses the file with DOM and walks every Car element whose type attribute
 * equals the trimmed type. It reads that element's CarBody/TransparentCarBody text and an optional
 * TWheel color entry, and checks both names with checkPngFile. requireChild and findSingleChild
 * look only at direct children and throw on duplicates, so a config with repeated elements is
 * rejected rather than resolved.
 */
package com.elreto.diplus.camera.fanout.avm;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class PanoCarResourceParser {

    /**
     * Holds plain file names; wheelPath is null when the matching Car has no TWheel element.
     */
    public static final class CarResource {
        public final String bodyPath;
        public final String wheelPath;

        public CarResource(String bodyPath, String wheelPath) {
            this.bodyPath = bodyPath;
            this.wheelPath = wheelPath;
        }
    }

    /**
     * The file must be a regular file of 1 byte to 1 MiB; a null or blank type throws, as do zero
     * matching Car elements or more than one.
     */
    public static CarResource parseCarResource(String type, String wheelColor, File file) throws IOException, ParserConfigurationException, SAXException {
        if (!file.isFile() || file.length() <= 0 || file.length() > 1024 * 1024)
            throw new IllegalStateException("invalid Pano resource config");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        // Entity references stay as reference nodes in the DOM instead of being replaced by their
        // content.
        factory.setExpandEntityReferences(false);
        Document document = factory.newDocumentBuilder().parse(file);
        String trimmedType = type == null ? "" : type.trim();
        if (trimmedType.isEmpty())
            throw new IllegalStateException("subCarType missing in initSdkParam.json");
        CarResource result = null;
        NodeList cars = document.getElementsByTagName("Car");
        for (int index = 0; index < cars.getLength(); index++) {
            Node node = cars.item(index);
            if (!(node instanceof Element)) continue;
            Element car = (Element) node;
            // Comparison is exact against the raw attribute, so an attribute with surrounding
            // spaces does not match.
            if (!trimmedType.equals(car.getAttribute("type"))) continue;
            if (result != null)
                throw new IllegalStateException("duplicate Pano car resource: " + trimmedType);
            String body = requireChild(requireChild(car, "CarBody"), "TransparentCarBody")
                    .getTextContent().trim();
            Node wheels = findSingleChild(car, "TWheel");
            String wheel = null;
            if (wheels != null) {
                // A null or blank wheelColor selects "def". For example, wheelColor "red" picks
                // the red entry if present, otherwise the def entry, and throws if neither exists.
                String colorType = wheelColor == null || wheelColor.isBlank() ? "def" : wheelColor.trim();
                String fallback = null;
                for (Node child = wheels.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (!(child instanceof Element)) continue;
                    Element color = (Element) child;
                    if (!"color".equals(color.getTagName())) continue;
                    String type2 = color.getAttribute("type");
                    // When colorType is "def", one element fills both wheel and fallback, and a
                    // second def element throws.
                    if (colorType.equals(type2)) {
                        if (wheel != null) throw new IllegalStateException("duplicate TWheel color: " + type2);
                        wheel = color.getTextContent().trim();
                    }
                    if ("def".equals(type2)) {
                        if (fallback != null) throw new IllegalStateException("duplicate TWheel color: def");
                        fallback = color.getTextContent().trim();
                    }
                }
                wheel = wheel != null ? wheel : fallback;
                if (wheel == null)
                    throw new IllegalStateException("TWheel color missing: " + colorType);
            }
            // The body name is always checked; the wheel name only when a TWheel element existed.
            checkPngFile(body, "transparent car body");
            if (wheel != null) checkPngFile(wheel, "transparent wheel");
            result = new CarResource(body, wheel);
        }
        if (result == null)
            throw new IllegalStateException("Pano car resource missing: " + trimmedType);
        return result;
    }

    public static Element requireChild(Element parent, String name) {
        Element child = findSingleChild(parent, name);
        if (child == null)
            throw new IllegalStateException("missing " + parent.getTagName() + "/" + name);
        return child;
    }

    /**
     * Returns null when no direct child has the tag name; elements nested deeper are ignored.
     */
    public static Element findSingleChild(Element parent, String name) {
        Element result = null;
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element)) continue;
            Element element = (Element) node;
            if (!name.equals(element.getTagName())) continue;
            if (result != null)
                throw new IllegalStateException("duplicate " + parent.getTagName() + "/" + name);
            result = element;
        }
        return result;
    }

    // Only plain PNG file names are accepted, no paths.
    public static void checkPngFile(String fileName, String type) {
        // The whole name must match, so "car.PNG" passes while "img/car.png" fails on the slash;
        // names starting with ".." fail even though dots are allowed characters.
        if (!fileName.matches("(?i)[a-z0-9._-]+\\.png") || fileName.startsWith(".."))
            throw new IllegalStateException("invalid " + type + " file: " + fileName);
    }

}
