/*
 * Loads, edits and writes RSS feed XML, over HTTP or to and from files. The feed's bytes live in
 * rawData. parseXml decodes them, resets the model and fills channel, items and namespaces from
 * the IcsReader tree. getXml rebuilds rawData through buildXml whenever dirty is set or an item
 * reports itself modified. Properties are addressed by paths such as channel/title, item[2]/link
 * or channel/image/url, with an optional @attribute. Transfer, header and OPML events reach the
 * listener only when it implements ComponentListener.
 */
package AllaRa;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class RssComponent extends HttpConnection implements EventSink, XmlListener
{
    /**
     * Indexed by rssVersion: 0 writes no version attribute, and 1 to 3 write the listed names.
     * parseXml maps a parsed version attribute back to its index.
     */
    private static final String VERSION_NAMES[] = {
        "", "0.91", "0.92", "2.0"
    };
    private static final int VERSION_FLAGS[] = {
        0, 1, 2, 4
    };
    /**
     * Property tables keyed by element name, filled once in the static block at the end of the
     * class.
     */
    private static Hashtable CHANNEL_PROPERTIES = new Hashtable();
    private static Hashtable EXTRA_PROPERTIES = new Hashtable();
    private static Hashtable ATTRIBUTE_PROPERTIES = new Hashtable();
    private static Hashtable ITEM_PROPERTIES = new Hashtable();
    private ChannelData channel;
    private Vector namespaces;
    private Vector items;
    /**
     * Upper bound on items stored while parsing; -1 means no limit.
     */
    private int maxItems;
    private int rssVersion;
    private String xmlProlog;
    /**
     * Bytes of the current feed text. parseXml reads it; buildXml, setXml, fetchUrl, put and
     * loadFromFile replace it.
     */
    private byte rawData[];
    /**
     * Set by edits that the per-item modified flags do not cover, such as version, prolog,
     * namespaces, inserted items and set properties. Building or parsing clears it.
     */
    private boolean dirty;
    private IcsReader rssParser;
    private OpmlReader opmlReader;
    private ComponentListener componentListener;
    public int valueFormat;

    public RssComponent(Object listener, Object owner)
    {
        super(listener, owner);
        channel = new ChannelData();
        namespaces = new Vector();
        items = new Vector();
        maxItems = -1;
        rssVersion = 0;
        xmlProlog = "";
        rawData = EMPTY_DATA;
        dirty = false;
        rssParser = null;
        opmlReader = null;
        componentListener = null;
        valueFormat = 0;
        // Events are forwarded only to a listener that implements ComponentListener; otherwise
        // they are dropped.
        if(listener instanceof ComponentListener)
            componentListener = (ComponentListener)listener;
        setTransferredDataLimit(0L);
        rssParser = new IcsReader(this, owner);
        // Text is decoded as UTF-8 unless parseXml finds another encoding in a prolog; that change
        // then lasts for later calls.
        textCodec.setCharset("UTF-8");
        opmlReader = new OpmlReader(this, owner);
        try
        {
            // resetFeed calls reset on rssParser and opmlReader, so it must come after both are
            // created. It also sets rssVersion to 3, and any NetException it throws is discarded
            // here.
            resetFeed();
        }
        catch(NetException k)
        {

        }
    }

    @Override
    public void closeConnection(boolean immediate)
    {
        // Releases both readers before the inherited connection is closed.
        if(rssParser != null)
            rssParser.release();
        if(opmlReader != null)
            opmlReader.release();
        super.closeConnection(immediate);
    }

    public void setXml(String xmlString) throws NetException
    {
        rawData = StringUtil.toBytes(xmlString);
        parseXml();
    }

    public String getXml()
    {
        if(needsRebuild())
            try
            {
                buildXml();
            }
            catch(NetException k)
            {
                // A failed rebuild stores the exception message in rawData, so getXml then returns
                // that message instead of feed XML.
                rawData = StringUtil.toBytes(k.getMessage());
            }
        return textCodec.decode(rawData);
    }

    private boolean needsRebuild()
    {
        if(dirty)
            return true;
        // Any item whose modified flag is set forces a rebuild, even when dirty is clear.
        // NetException is unchecked, which lets getItem be called here without a throws clause.
        int s = 0;
        do
        {
            if(s >= items.size())
                break;
            if(getItem(s).modified)
            {
                return true;
            }
            s++;
        } while(true);
        return false;
    }

    public void setRssVersion(int rssVersion) throws NetException
    {
        // Valid values are exactly the indexes of VERSION_NAMES.
        if(rssVersion < 0 || rssVersion > 3)
            throw new NetException(230, "Invalid RSS version.");
        this.rssVersion = rssVersion;
        dirty = true;
    }

    public int getRssVersion()
    {
        return rssVersion;
    }

    public XmlNamespace getNamespace(int namespaceIndex) throws NetException
    {
        ensureNamespace(namespaceIndex);
        return (XmlNamespace)namespaces.elementAt(namespaceIndex);
    }

    void ensureNamespace(int namespaceIndex) throws NetException
    {
        // A null slot is replaced by an empty XmlNamespace on first access, so later calls return
        // that same object.
        if(namespaceIndex < 0 || namespaceIndex >= namespaces.size())
            throw new NetException(232, "Invalid array index.");
        if(namespaces.elementAt(namespaceIndex) == null)
            namespaces.setElementAt(new XmlNamespace(), namespaceIndex);
    }

    public Vector getNamespaces()
    {
        // Returns the live vector; entries added through it do not set dirty.
        return namespaces;
    }

    public ChannelData getChannel()
    {
        return channel;
    }

    public void setChannel(ChannelData newValue)
    {
        channel = newValue;
    }

    public Vector getItems()
    {
        return items;
    }

    public int getItemCount()
    {
        return items.size();
    }

    private void checkItemIndex(int index) throws NetException
    {
        if(index < 0 || index >= items.size())
            throw new NetException(232, "Invalid array index.");
        else
            return;
    }

    private FeedItem getItem(int index) throws NetException
    {
        checkItemIndex(index);
        return (FeedItem)items.get(index);
    }

    public void setValueFormat(int newValue) throws NetException
    {
        // Only 0 and 1 are accepted. buildXml passes the value to each modified item before
        // writing it.
        if(newValue != 0 && newValue != 1)
        {
            throw new NetException(202, "Invalid value for ValueFormat.");
        } else
        {
            valueFormat = newValue;
            return;
        }
    }

    public int getValueFormat()
    {
        return valueFormat;
    }

    @Override
    protected String property(NameValueParam nvp) throws NetException
    {
        // A recognised name returns its current value when no value is given, and returns "" after
        // setting one. Any other name, and ItemAdditionalData without a value, breaks out of
        // label0 to the inherited handler.
        label0:
            {
                if(nvp.nameEquals("ValueFormat"))
                {
                    if(nvp.isNoValue())
                        return getValueFormat() + "";
                    else
                        setValueFormat(nvp.getInt());
                } else
                {
                    if(nvp.nameEquals("GetPropertyCount"))
                        return getPropertyCount(nvp.getRawValue());
                    if(nvp.nameEquals("MaxItems"))
                    {
                        if(nvp.isNoValue())
                            return maxItems + "";
                        // MaxItems is stored without a range check and takes effect only on the
                        // next parse.
                        maxItems = nvp.getInt();
                    } else
                    if(nvp.nameEquals("XMLProlog"))
                    {
                        if(nvp.isNoValue())
                            return xmlProlog;
                        xmlProlog = nvp.getValue();
                        // Marks dirty so that the next getXml writes the new prolog.
                        dirty = true;
                    } else
                    {
                        if(!nvp.nameEquals("ItemAdditionalData") || nvp.isNoValue())
                            break label0;
                        // ItemAdditionalData takes a zero-based index, unlike the one-based
                        // item[n] paths. An out-of-range index is ignored without error.
                        int s1 = nvp.getIndex();
                        if(s1 >= 0 && s1 < items.size())
                            ((FeedItem)items.elementAt(s1)).setAdditionalData(nvp.getValue());
                    }
                }
                return "";
            }
        return super.property(nvp);
    }

    private String getPropertyCount(String param)
    {
        String props[] = splitPropertyPath(param);
        // props[0] picks the element and props[1] the name to count. For item[1]/category, the
        // first item is asked for its count of category.
        return getElement(props[0]).getPropertyCount(props[1]);
    }

    private String[] splitPropertyPath(String param) throws NetException
    {
        // Returns element path, property name and attribute name. Only the first slash splits, so
        // channel/image/url gives channel, image/url and an empty attribute. title@lang, with no
        // slash, gives channel, title and lang.
        String retvals[] = new String[3];
        int slashPos = param.indexOf("/");
        if(slashPos <= 0)
            retvals[0] = "channel";
        else
        if(slashPos > 0)
        {
            retvals[0] = param.substring(0, slashPos);
            param = param.substring(slashPos + 1);
        }
        int atPos = param.indexOf("@");
        if(atPos < 0)
        {
            retvals[1] = param;
            retvals[2] = "";
        } else
        {
            retvals[1] = param.substring(0, atPos);
            retvals[2] = param.substring(atPos + 1);
        }
        return retvals;
    }

    public String getProperty(String propName) throws NetException
    {
        // Names starting with image or textinput are nested channel children. The prefix makes
        // them split as channel plus image/..., because image alone is rejected by getElement.
        if(propName.toLowerCase().startsWith("image") || propName.toLowerCase().startsWith("textinput"))
            propName = "channel/" + propName;
        String names[] = splitPropertyPath(propName);
        XmlElement element = getElement(names[0]).findChild(names[1]);
        if(element == null)
            throw new NetException(233, "Invalid property name (" + propName + ").");
        String retVal;
        if(names[2].length() > 0)
        {
            // A missing attribute is an error, not an empty result.
            retVal = element.getAttribute(names[2]);
            if(retVal == null)
                throw new NetException(233, "Invalid attribute name (" + propName + ").");
        } else
        {
            retVal = element.getValue();
        }
        return retVal;
    }

    public void setProperty(String propName, String propVal) throws NetException
    {
        if(propName.toLowerCase().startsWith("image") || propName.toLowerCase().startsWith("textinput"))
            propName = "channel/" + propName;
        String names[] = splitPropertyPath(propName);
        XmlElement element = getElement(names[0]).findChild(names[1]);
        if(element == null)
            throw new NetException(233, "Invalid property name (" + propName + ").");
        if(names[2].length() > 0)
            element.setAttribute(names[2], propVal);
        else
            element.setValue(propVal);
        // Marks dirty so that the next getXml rebuilds from the model.
        dirty = true;
    }

    public void fetchUrl(String url) throws NetException
    {
        get(url);
        // Keeps a copy of the response body without parsing it; fetchFeed adds the parse.
        rawData = StringUtil.copyOf(getTransferredData());
    }

    @Override
    public void put(String destination) throws NetException
    {
        // The current XML, rebuilt if needed, is sent as the body. Afterwards rawData holds the
        // transferred response rather than the sent feed.
        setPostData(textCodec.encode(getXml()));
        super.put(destination);
        rawData = StringUtil.copyOf(getTransferredData());
    }

    public void fetchFeed(String url) throws NetException
    {
        fetchUrl(url);
        // Atom is rejected only after the download, by comparing the whole content type
        // case-insensitively.
        if(StringUtil.equalsIgnoreCase(getResponseContentType(), "application/atom+xml"))
            throw new NetException(230, "Cannot parse Atom data.");
        else
        {
            parseXml();
            return;
        }
    }

    public void addItem(String feedTitle, String feedUrl, String feedDescription) throws NetException
    {
        // New items always go to the front of the list.
        insertItem(0, feedTitle, feedUrl, feedDescription);
    }

    public void insertItem(int index, String itemTitle, String itemUrl, String itemDescription) throws NetException
    {
        // When items exist, the index must be below the current count, so the new item lands
        // before an existing one.
        if(index < 0 || getItemCount() > 0 && index >= getItemCount())
        {
            throw new NetException(202, "Index must be between 0 and ItemCount.");
        } else
        {
            items.insertElementAt(new FeedItem(itemTitle, itemUrl, itemDescription), index);
            dirty = true;
            return;
        }
    }

    public void addNamespace(String namespaceName, String namespaceUri) throws NetException
    {
        // XmlNamespace takes the URI first and the prefix second. An empty prefix makes buildXml
        // write a plain xmlns declaration.
        namespaces.add(new XmlNamespace(namespaceUri, namespaceName));
        dirty = true;
    }

    public void resetFeed() throws NetException
    {
        // maxItems and the text charset are not touched by a reset.
        channel.reset();
        items.clear();
        rawData = EMPTY_DATA;
        // A reset feed defaults to version 3, written as version="2.0".
        rssVersion = 3;
        namespaces.clear();
        rssParser.reset();
        rssParser.setBuildDom(true);
        xmlProlog = "";
        dirty = false;
        setValueFormat(0);
        opmlReader.reset();
    }

    public String getOpmlAttribute(String name) throws NetException
    {
        return opmlReader.getAttribute(name);
    }

    public void readOpml(String opmlText) throws NetException
    {
        opmlReader.parse(opmlText);
    }

    public void loadFromFile(String path) throws NetException
    {
        ByteBuilder accum = new ByteBuilder();
        BufferedInputStream inFile = null;
        try {
            inFile = new BufferedInputStream(new FileInputStream(path));
            int read;
            // Reads 16 KB chunks until read reports no more bytes. The finally block closes the
            // stream even when reading fails.
            for (byte[] charBuffer = new byte[16384]; (read = inFile.read(charBuffer, 0, charBuffer.length)) > 0; ) {
                accum.appendRange(charBuffer, 0, read);
            }
        } catch (IOException x) {
            throw new NetException(305, "Can't read file \"" + path + "\".");
        } finally {
            if (inFile != null) {
                try {
                    inFile.close();
                } catch (IOException ignore) {}
            }
        }
        // The loaded bytes replace the model at once, through a full parse.
        rawData = accum.toByteArray();
        parseXml();
    }

    public void saveToFile(String path) throws NetException {
        BufferedOutputStream xmlOut = null;
        try {
            xmlOut = new BufferedOutputStream(new FileOutputStream(path));
            // Encodes with the current charset, which parseXml may have changed from UTF-8.
            xmlOut.write(textCodec.encode(getXml()));
        } catch (IOException x) {
            throw new NetException(304, "Can't write to file \"" + path + "\".");
        } finally {
            if (xmlOut != null) {
                try {
                    xmlOut.close();
                } catch (IOException ignore) {}
            }
        }
    }

    private XmlElement getElement(String xpath) throws NetException
    {
        // channel matches case-insensitively. Any other path must be item[n], with n counted from
        // 1.
        if(xpath.equalsIgnoreCase("channel"))
        {
            return channel;
        } else
        {
            int s = -1;
            int begin_array = -1;
            if(!xpath.toLowerCase().startsWith("item"))
                throw new NetException(233, "Invalid property name (" + xpath + ").");
            // Only names longer than "item" can carry an index, and the character right after
            // "item" must be [.
            if(xpath.length() > 4)
            {
                begin_array = 4;
                if(xpath.charAt(begin_array) == '[')
                    s = xpath.indexOf("]", begin_array);
                else
                    throw new NetException(233, "Invalid property name (" + xpath + ").");
            }
            if(s <= -1)
                throw new NetException(232, "Invalid array index.");
            int item_index;
            try
            {
                // For item[3], begin_array is 4, the ] is at 6, and the digits "3" give index 2. A
                // bare item leaves s at -1 and fails above.
                item_index = (Integer.parseInt(xpath.substring(begin_array + 1, s))) - 1;
            }
            catch(NumberFormatException k)
            {
                throw new NetException(232, "Invalid array index.");
            }
            // item[0] becomes -1 and is rejected here, like any n past the item count.
            checkItemIndex(item_index);
            return (XmlElement)items.elementAt(item_index);
        }
    }

    private void buildXml() throws NetException
    {
        // rssVersion 3 gives version="2.0"; 0 leaves the rss tag without a version attribute.
        String versionTag = rssVersion == 0 ? "" : "version=\"" + VERSION_NAMES[rssVersion] + "\"";
        // An empty generator is filled with a fixed default before writing.
        if(channel.getGenerator().equals(""))
            channel.setGenerator("IP*Works! Version 7.0 RSS Component");
        StringBuffer xmlText = new StringBuffer();
        // Without a prolog a UTF-8 declaration is written. A custom prolog is kept as is and made
        // to end with CRLF.
        if(xmlProlog == null || xmlProlog.length() <= 0)
        {
            xmlText.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
        } else
        {
            xmlText.append(xmlProlog);
            if(!xmlProlog.endsWith("\r\n"))
                xmlText.append("\r\n");
        }
        xmlText.append("<rss " + versionTag);
        for(int s = 0; s < namespaces.size(); s++)
        {
            XmlNamespace nextNS = getNamespace(s);
            xmlText.append(" xmlns");
            // A non-empty prefix gives xmlns:prefix; otherwise a default namespace declaration is
            // written.
            if(nextNS.getPrefix().length() > 0)
            {
                xmlText.append(":");
                xmlText.append(nextNS.getPrefix());
            }
            xmlText.append("=\"");
            xmlText.append(nextNS.getUri());
            xmlText.append("\"");
        }

        xmlText.append(">\r\n");
        // Channel parts are written in this order: header, simple properties, image and text
        // input. Items follow, then the channel footer.
        channel.appendHeader(xmlText);
        channel.appendProperties(xmlText);
        channel.appendImage(xmlText);
        channel.appendTextInput(xmlText);
        // Modified items are re-serialised with the current ValueFormat; untouched items are
        // copied from their parsed source text.
        for(int s = 0; s < items.size(); s++)
            if(getItem(s).modified)
            {
                ((XmlElement)items.elementAt(s)).setValueFormat(getValueFormat());
                ((XmlElement)items.elementAt(s)).appendTo(xmlText);
            } else
            {
                xmlText.append(getItem(s).getSourceText());
            }

        channel.appendFooter(xmlText);
        xmlText.append("</rss>\r\n");
        // dirty clears because rawData now matches the model.
        rawData = StringUtil.toBytes(xmlText.toString());
        dirty = false;
    }

    private void parseXml() throws NetException
    {
        // The first decode uses the current charset, only to find the prolog's encoding
        // declaration.
        String xmlText = textCodec.decode(rawData);
        int prologPos = xmlText.indexOf("<?xml");
        int encodePos = xmlText.indexOf("encoding=\"");
        if(encodePos > 0)
            encodePos += 10;
        // The declaration counts only if it sits before the first > after <?xml. For
        // encoding="iso-8859-1", the name starts 10 characters past the match and runs to the next
        // quote.
        if(prologPos >= 0 && encodePos > 0 && encodePos < xmlText.indexOf(">", prologPos))
        {
            String charsetName = xmlText.substring(encodePos, xmlText.indexOf("\"", encodePos));
            textCodec.setCharset(charsetName);
            xmlText = textCodec.decode(rawData);
        }
        // resetFeed empties rawData and xmlProlog, so a copy of the bytes is restored afterwards.
        // firePI refills the prolog during parsing.
        byte tmp[] = StringUtil.copyOf(rawData);
        resetFeed();
        rawData = tmp;
        if(xmlText != null && xmlText.length() > 0)
        {
            // A fixed three-character prefix, if present, is removed before the text reaches the
            // parser.
            if(xmlText.startsWith("\u0239\u0187\u0191"))
                xmlText = xmlText.substring("\u0239\u0187\u0191".length());
            rssParser.parse(xmlText);
            // Version defaults to 3 and is replaced by the index of any VERSION_NAMES entry equal
            // to the root's version attribute.
            rssVersion = 3;
            rssParser.setXPath("/");
            // namespaces now refers to the parser's own vector.
            namespaces = rssParser.getNamespaces();
            String v = rssParser.getAttribute("version");
            for(int s = 0; s < VERSION_NAMES.length; s++)
                if(VERSION_NAMES[s].equals(v))
                    rssVersion = s;

            parseElements(null, rssParser.root);
        }
        dirty = false;
    }

    private void parseElements(XmlElement parent, XmlNode root) throws NetException
    {
        // Walks child nodes recursively, routing each by a case-insensitive name match.
        for(XmlNode next = root.firstChild(); next != null; next = next.nextSibling())
        {
            String eltName = next.getName();
            // channel, image and textInput contents all attach to channel; image and textInput get
            // no element of their own.
            if(eltName.equalsIgnoreCase("channel"))
            {
                channel.load(rssParser, next, false);
                parseElements(channel, next);
            } else
            if(eltName.equalsIgnoreCase("image"))
                parseElements(channel, next);
            else
            if(eltName.equalsIgnoreCase("textInput"))
                parseElements(channel, next);
            else
            if(eltName.equalsIgnoreCase("item"))
            {
                FeedItem newItem = new FeedItem(rssParser, next, false);
                // Items beyond maxItems are not kept, but their children are still parsed into the
                // dropped FeedItem.
                if(maxItems == -1 || items.size() < maxItems)
                    items.add(newItem);
                parseElements(newItem, next);
            } else
            {
                // Any other element becomes an XmlElement under the current parent. At the top
                // level, where parent is null, it is dropped.
                XmlElement newElt = new XmlElement(rssParser, next, true);
                if(parent != null)
                    parent.add(newElt);
            }
        }

    }

    @Override
    public void fireConnected(int code, String desc)
    {
        if(componentListener != null)
            componentListener.fireConnected(code, desc);
    }

    @Override
    public void fireConnectionStatus(String connectionEvent, int statusCode, String description, String path)
    {
        // The path argument is not passed on.
        if(componentListener != null)
            componentListener.fireConnectionStatus(connectionEvent, statusCode, description);
    }

    @Override
    public void fireDisconnected(int statusCode, String description)
    {
        if(componentListener != null)
            componentListener.fireDisconnected(statusCode, description);
    }

    @Override
    public void onProgress(int direction)
    {
        // A progress callback is reported as the start of a transfer.
        if(componentListener != null)
            componentListener.fireStartTransfer(direction);
    }

    @Override
    public void onBlock(int direction, long bytesSoFar, byte data[])
    {
        if(componentListener != null)
        {
            // The remaining byte count comes from the block tracker for that direction.
            long bytesRemaining = blocks[direction].getRemaining(bytesSoFar);
            componentListener.fireTransfer(direction, bytesSoFar, bytesRemaining, data);
        }
    }

    @Override
    public void onEnd(int direction)
    {
        if(componentListener != null)
            componentListener.fireEndTransfer(direction);
    }

    @Override
    public void fireError(int errorCode, String description)
    {
        if(componentListener != null)
            componentListener.fireError(errorCode, description);
    }

    @Override
    public void notifyHeader(String field, String value)
    {
        if(componentListener != null)
            componentListener.fireHeader(field, value);
    }

    @Override
    public void notifyRedirect(String location, boolean accept[])
    {
        if(componentListener != null)
            componentListener.fireRedirect(location, accept);
    }

    @Override
    public void notifySetCookie(String name, String value, String path, String domain, String comment, boolean secure)
    {
        if(componentListener != null)
            componentListener.fireSetCookie(name, value, path, domain, comment, secure);
    }

    @Override
    public void notifyStatus(String httpVersion, int statusCode, String statusCodeString)
    {
        if(componentListener != null)
            componentListener.fireStatus(httpVersion, statusCode, statusCodeString);
    }

    @Override
    public void onOPMLHeader(String name, String value)
    {
        if(componentListener != null)
            componentListener.fireOPMLHeader(name, value);
    }

    @Override
    public void onOPMLOutline(int level, String text, String type, String isComment, String isBreakpoint, String created, String category, String url, String htmlUrl, String languagePlatform) {
        if (componentListener != null) {
            componentListener.fireOPMLOutline(
                    level,
                    text,
                    type,
                    isComment,
                    isBreakpoint,
                    created,
                    category,
                    url,
                    htmlUrl,
                    languagePlatform);
        }
    }

    /**
     * XML parse callbacks other than firePI do nothing; parseElements reads the finished tree from
     * rssParser instead.
     */
    @Override
    public void fireCharacters(byte text[])
    {
    }

    @Override
    public void fireComment(String txt)
    {
    }

    @Override
    public void fireEndElement(String uri, String localname, String name, boolean namespaceAware)
    {
    }

    @Override
    public void fireEndPrefixMapping(String prefix)
    {
    }

    @Override
    public void fireEvalEntity(String name, String value[])
    {
    }

    @Override
    public void fireIgnorableWhitespace(String whitespace)
    {
    }

    @Override
    public void firePI(String target)
    {
        // Each processing instruction reported is appended to xmlProlog with CRLF.
        xmlProlog += "<?" + target + "?>\r\n";
    }

    @Override
    public void fireMeta(String metaInfo)
    {
    }

    @Override
    public void fireSpecialSection(String type, String content)
    {
    }

    @Override
    public void fireStartElement(String uri, String localName, String name, boolean namespaceAware)
    {
    }

    @Override
    public void fireStartPrefixMapping(String prefix, String uri)
    {
    }

    static 
    {
        // Channel property names with their PropertySpec pairs. The image and textInput entries
        // use the same slash paths as channel/image/... property names.
        TableUtil.put(CHANNEL_PROPERTIES, "title", new PropertySpec(1, 1));
        TableUtil.put(CHANNEL_PROPERTIES, "link", new PropertySpec(1, 1));
        TableUtil.put(CHANNEL_PROPERTIES, "description", new PropertySpec(1, 1));
        TableUtil.put(CHANNEL_PROPERTIES, "language", new PropertySpec(1, 1));
        TableUtil.put(CHANNEL_PROPERTIES, "copyright", new PropertySpec(1, 0));
        TableUtil.put(CHANNEL_PROPERTIES, "managingEditor", new PropertySpec(1, 0));
        TableUtil.put(CHANNEL_PROPERTIES, "webMaster", new PropertySpec(1, 0));
        TableUtil.put(CHANNEL_PROPERTIES, "pubDate", new PropertySpec(1, 0));
        TableUtil.put(CHANNEL_PROPERTIES, "lastBuildDate", new PropertySpec(1, 0));
        TableUtil.put(CHANNEL_PROPERTIES, "docs", new PropertySpec(1, 0));
        TableUtil.put(CHANNEL_PROPERTIES, "ttl", new PropertySpec(4, 0));
        TableUtil.put(CHANNEL_PROPERTIES, "generator", new PropertySpec(4, 0));
        TableUtil.put(CHANNEL_PROPERTIES, "rating", new PropertySpec(1, 0));
        TableUtil.put(CHANNEL_PROPERTIES, "skipHours", new PropertySpec(1, 0));
        TableUtil.put(CHANNEL_PROPERTIES, "skipDays", new PropertySpec(1, 0));
        TableUtil.put(CHANNEL_PROPERTIES, "category", new PropertySpec(4, 0));
        TableUtil.put(CHANNEL_PROPERTIES, "cloud", new PropertySpec(2, 0));
        TableUtil.put(CHANNEL_PROPERTIES, "image/description", new PropertySpec(1, 1));
        TableUtil.put(CHANNEL_PROPERTIES, "image/url", new PropertySpec(1, 1));
        TableUtil.put(CHANNEL_PROPERTIES, "image/title", new PropertySpec(1, 1));
        TableUtil.put(CHANNEL_PROPERTIES, "image/link", new PropertySpec(1, 1));
        TableUtil.put(CHANNEL_PROPERTIES, "image/width", new PropertySpec(1, 0));
        TableUtil.put(CHANNEL_PROPERTIES, "image/height", new PropertySpec(1, 0));
        TableUtil.put(CHANNEL_PROPERTIES, "textInput/title", new PropertySpec(1, 1));
        TableUtil.put(CHANNEL_PROPERTIES, "textInput/description", new PropertySpec(1, 1));
        TableUtil.put(CHANNEL_PROPERTIES, "textInput/name", new PropertySpec(1, 1));
        TableUtil.put(CHANNEL_PROPERTIES, "textInput/link", new PropertySpec(1, 1));
        // Item property names with their PropertySpec pairs.
        TableUtil.put(ITEM_PROPERTIES, "title", new PropertySpec(1, 1));
        TableUtil.put(ITEM_PROPERTIES, "description", new PropertySpec(1, 1));
        TableUtil.put(ITEM_PROPERTIES, "link", new PropertySpec(1, 0));
        TableUtil.put(ITEM_PROPERTIES, "author", new PropertySpec(4, 0));
        TableUtil.put(ITEM_PROPERTIES, "comments", new PropertySpec(4, 0));
        TableUtil.put(ITEM_PROPERTIES, "pubDate", new PropertySpec(4, 0));
        TableUtil.put(ITEM_PROPERTIES, "source", new PropertySpec(2, 0));
        TableUtil.put(ITEM_PROPERTIES, "category", new PropertySpec(2, 0));
        TableUtil.put(ITEM_PROPERTIES, "guid", new PropertySpec(4, 0));
        TableUtil.put(ITEM_PROPERTIES, "enclosure", new PropertySpec(2, 0));
    }
}
