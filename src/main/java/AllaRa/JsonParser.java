/*
 * Parses JSON with a per-character state machine and reports it to an optional HttpEventSink as
 * element-style events: start, characters, ignorable whitespace and end. With buildTree on, it
 * also builds a JsonNode tree that can be navigated by slash-separated paths. Characters enter
 * through parse or processChar and drive processState, while a ContainerStack holds the open
 * containers (2 for an object, 3 for an array) so each closing bracket is checked against its
 * opener. During parsing, root is the cursor to the node under construction, and current is the
 * node later chosen by setPath. The whole document sits inside a synthetic "json" element.
 */
package AllaRa;

import java.util.StringTokenizer;
import java.util.Vector;

public class JsonParser extends AdapterBase {

  /**
   * Count of characters processed since the last reset; nodes record it as their start and end
   * positions, which getValue uses.
   */
  private int charCount = 0;
  private int state = 0;
  private ContainerStack stack = new ContainerStack();
  /**
   * Names of open elements, kept only when no tree is built, so end events can repeat the matching
   * start name.
   */
  private Vector nameStack = new Vector();
  protected JsonNode root = null;
  protected JsonNode current = null;
  /**
   * Non-null means raw buffering is on; resetParser always allocates one, so buffering is on after
   * construction and after every finish.
   */
  private StringBuffer rawBuffer = null;
  private StringBuffer tokenBuffer = null;
  private boolean buildTree = false;
  private boolean useNodeNames = true;
  private String whitespaceChars = "";
  private String currentPath = "";
  /**
   * Previous character processed; state 11 compares it with '[' and '{' to recognise empty arrays
   * and objects.
   */
  private char lastChar = '\0';
  private boolean inParens = false;
  private int escapeCount = 0;
  private boolean decodeEscapes = false;
  private HttpEventSink listener = null;

  public JsonParser(Object _listener, Object _controlAdapter) {
    super(_controlAdapter);

    if(_listener instanceof HttpEventSink) {
      listener = (HttpEventSink) _listener;
    }

    resetParser();
  }

  /**
   * Settings such as buildTree and decodeEscapes, and also currentPath, survive a reset; parse
   * state, buffers, stacks and node pointers are cleared.
   */
  private void resetParser() {
    lastChar = '\0';
    escapeCount = 0;
    charCount = 0;
    state = 0;
    inParens = false;
    stack.clear();
    nameStack.clear();
    rawBuffer = new StringBuffer();
    tokenBuffer = new StringBuffer();
    root = null;
    current = null;
    setCharset("utf-8");
  }

  public void finish() throws NetException {
    resetParser();
    currentPath = "";
    setError((Exception)null);
  }

  @Override
  protected String property(NameValueParam nvp) throws NetException {
    String str;

    // With no value, the property reports whether raw buffering is on as "true" or "false"; with a
    // value, it switches buffering and returns an empty string.
    if(nvp.nameEquals("CacheContent")) {
      if(nvp.isNoValue()) {
        str = "" + isRawBuffering();
      }
      else {
        setRawBuffering(nvp.getBoolean());
        str = "";
      }
    }
    else {
      str = super.property(nvp);
    }

    return str;
  }

  public boolean isBuildTree() {
    return buildTree;
  }

  public void setBuildTree(boolean _flag) {
    buildTree = _flag;
  }

  public void setRawBuffering(boolean _flag) {
    // Turning buffering on starts a new empty buffer, so node offsets line up with it only if it
    // existed before the first character of the parse.
    rawBuffer = _flag ? new StringBuffer(65536) : null;
  }

  public boolean isDecodeEscapes() {
    return decodeEscapes;
  }

  public void setDecodeEscapes(boolean _flag) {
    decodeEscapes = _flag;
  }

  public boolean isRawBuffering() {
    return rawBuffer != null;
  }

  public Vector getChildren() {
    return current == null ? new Vector() : current.getChildren();
  }

  public String getCurrentName() {
    return current == null ? "" : current.getName();
  }

  public String getCurrentValue() {
    // This returns the current node's text.
    return current == null ? "" : current.text.toString();
  }

  public boolean exists(String _path) {
    return _path != null && !_path.equals("") && !_path.equals(".") ? root != null && findNode(_path) != null : false;
  }

  public String getCurrentPath() {
    return currentPath;
  }

  public void validatePath(String _path) throws NetException {
    if(_path != null && !_path.equals("") && !_path.equals(".")) {
      if(!setPath(_path)) {
        throw new NetException(10233, "" + "Invalid XPath.");
      }
    }
  }

  public boolean setPath(String _path) {
    boolean result = false;

    if(_path != null && !_path.equals("") && !_path.equals(".")) {
      // The first container creates root even when buildTree is off, so this fires only before any
      // container has been parsed or after finish.
      if(root == null) {
        throw new NetException(10234, "" + "DOM tree unavailable (set BuildDOM to true and reparse).");
      }

      JsonNode node = findNode(_path);

      if(node != null) {
        current = node;
        if(useNodeNames) {
          this.currentPath = node.getPath();
        }
        else {
          this.currentPath = _path;
        }
      }

      result = node != null;
    }

    return result;
  }

  public JsonNode findNode(String _path) {
    StringTokenizer st = new StringTokenizer(_path, "/");
    // A leading '/' or the lack of a current node makes the search start at root. StringTokenizer
    // drops empty segments, so "/" alone returns root.
    boolean absolute = _path.startsWith("/") || current == null;
    JsonNode node = current;
    if(absolute) {
      node = root;
    }

    if(st.hasMoreTokens() && node != null) {
      node = node.find(st, absolute);
    }

    return node;
  }

  public String getValue() {
    // Needs both a current node and raw buffering; the text is the raw markup between the node's
    // recorded start and end positions.
    return current != null && rawBuffer != null ? substring(current.start, current.end) : "";
  }

  public String substring(int _beginIndex, int _endIndex) {
    return StringUtil.substring(rawBuffer, _beginIndex, _endIndex);
  }

  public String getContent() {
    return current == null ? "" : current.text.toString();
  }

  /**
   * State carries over between calls, so a document may be fed in chunks; call finish before
   * parsing a new one.
   */
  public void parse(String _markup) throws NetException {
    int length = _markup.length();

    for(int i = 0; i < length; ++i) {
      char c = _markup.charAt(i);
      processChar(c);
    }

  }

  protected void processChar(char _ch) throws NetException {
    if(rawBuffer != null) {
      rawBuffer.append(_ch);
    }

    ++charCount;
    processState(_ch);
  }

  // States: 0 start (optional '(' wrapper), 1 expecting the top-level container,
  // 4 expecting an object key, 5 expecting a value, 6 inside a key string,
  // 7 inside a string value, 8 inside a number, 9 inside a literal,
  // 10 expecting ':', 11 after a value, 13 after the top-level container.
  private void processState(char _ch) throws NetException {
    switch(state) {
      case 0:
        // Only a leading '(' is consumed here; any other character falls through to case 1 as the
        // start of the top-level container.
        state = 1;
        if(_ch == 40) {
          inParens = true;
          break;
        }
      case 1:
        if(isWhitespace(_ch)) {
          appendToken(_ch);
          return;
        }

        flushToken(1);
        switch(_ch) {
          case 91:
            openContainer(true, 3);
            break;
          case 123:
            openContainer(true, 2);
            break;
          // A bare top-level scalar such as 42 is rejected; the document must be an object or an
          // array.
          default:
            throw new NetException(10232, "" + "Invalid JSON markup.");
        }
        break;
      case 4:
        escapeCount = 0;

        if(isWhitespace(_ch)) {
          appendToken(_ch);
          return;
        }

        flushToken(1);

        // A '}' where a key is expected is replayed in state 11 to check and pop the object, and
        // the closeContainer that follows closes the node holding it.
        if(_ch == 125) {
          state = 11;
          processState(_ch);
          closeContainer();
        }
        else {
          if(_ch != 34) {
            throw new NetException(10232, "" + "Invalid JSON markup.");
          }

          // The opening quote is not stored, so the key token holds only the text between the
          // quotes.
          state = 6;
        }
        break;
      case 5:
        escapeCount = 0;

        if(isWhitespace(_ch)) {
          appendToken(_ch);
          return;
        }

        flushToken(1);

        if(_ch == 34) {
          // The opening quote of a string value is kept; decodeEscapes removes the surrounding
          // quotes only when escape decoding is on.
          appendToken(_ch);
          state = 7;
        }
        else if(isNumberChar(_ch)) {
          appendToken(_ch);
          state = 8;
        }
        else if(_ch == 123) {
          openContainer(true, 2);
        }
        else if(_ch == 91) {
          openContainer(true, 3);
        }
        else if(_ch == 93) {
          state = 11;
          processState(_ch);
        }
        else {
          appendToken(_ch);
          state = 9;
        }
        break;
      case 6:
        if(escapeCount == 0) {
          if(_ch == 92) {
            appendToken(_ch);
            escapeCount = 1;
            break;
          } else if(_ch == 34) {
            // The node under the cursor takes the decoded key as its name, while the start event
            // receives the undecoded key text.
            if(root != null) {
              root.setName(decodeEscapes(tokenBuffer.toString()));
            }

            flushToken(2);
            state = 10;
            break;
          } else {
            appendToken(_ch);
            break;
          }
        } else {
          appendToken(_ch);
          --escapeCount;

          if(_ch == 117) {
            escapeCount = 4;
            break;
          }
          break;
        }
      case 7:
        appendToken(_ch);
        if(escapeCount == 0) {
          if(_ch == 92) {
            escapeCount = 1;
            break;
          } else if(_ch == 34) {
            // The closing quote reports the value text and closes the member or element node that
            // holds it.
            flushToken(0);
            closeContainer();
            state = 11;
          }
        } else {
          --escapeCount;

          if(_ch == 117) {
            escapeCount = 4;
            break;
          }
        }
        break;
      case 8:
        // Only the character set is checked, not the number's shape; the whitespace or delimiter
        // that ends the number is replayed in state 11.
        if(!isWhitespace(_ch) && !isDelimiter(_ch)) {
          if(isNumberChar(_ch)) {
            appendToken(_ch);
          } else {
            throw new NetException(10232, "" + "Invalid JSON markup.");
          }
        } else {
          flushToken(0);
          closeContainer();
          state = 11;
          processState(_ch);
        }
        break;
      case 9:
        if(isWhitespace(_ch) || isDelimiter(_ch)) {
          String buffer = tokenBuffer.toString();
          if(!buffer.equalsIgnoreCase("true") && !buffer.equalsIgnoreCase("false") && !buffer.equalsIgnoreCase("null")) {
            throw new NetException(10232, "" + "Invalid JSON markup.");
          }

          flushToken(0);
          closeContainer();
          state = 11;
          processState(_ch);
        } else {
          if(tokenBuffer.length() >= 5) {
            throw new NetException(10232, "" + "Invalid JSON markup.");
          }

          appendToken(_ch);
        }
        break;
      case 10:
        if(isWhitespace(_ch)) {
          appendToken(_ch);
          return;
        }

        flushToken(1);

        if(_ch == 58) {
          state = 5;
        } else {
         throw new NetException(10232, "" + "Invalid JSON markup.");
        }
        break;
      case 11:
        if(isWhitespace(_ch)) {
          appendToken(_ch);
          return;
        }

        flushToken(1);
        switch(_ch) {
          // A comma opens the next member or element of the same container type without pushing
          // onto the stack.
          case 44:
            openContainer(false, stack.peek());
            break;
          case 93:
            if(stack.pop() != 3) {
              throw new NetException(10232, "" + "Invalid JSON markup.");
            }

            // For "[]", the placeholder element opened after '[' gets its end event and, with a
            // tree, is dropped without being attached to the array.
            if(lastChar == 91) {
              endName("");
              if(buildTree) {
                root = root.getParent();
              }
            }

            closeContainer();
            if(stack.size() == 0) {
              state = 13;
            }
            break;
          case 125:
            if(stack.pop() != 2) {
              throw new NetException(10232, "" + "Invalid JSON markup.");
            }

            // For "{}", with a tree, the unnamed placeholder member is dropped; otherwise
            // closeContainer closes the node holding the object.
            if(lastChar == 123) {
              if(buildTree) {
                root = root.getParent();
              }
            } else {
              closeContainer();
            }

            if(stack.size() == 0) {
              state = 13;
            }
            break;
          default:
            throw new NetException(10232, "" + "Invalid JSON markup.");
        }

        lastChar = _ch;
        return;
      case 13:
        // The closing ')' is accepted only once, and only when the document began with '('.
        if(inParens && _ch == 41) {
          inParens = false;
        } else
        {
          if(!isWhitespace(_ch)) {
            throw new NetException(10232, "" + "Invalid JSON markup.");
          }
        }
        break;
      default:

    }

    lastChar = _ch;
  }

  /**
   * Returns the input unchanged when decoding is off or the input is empty. Otherwise recognised
   * escapes become their characters, unknown escapes keep their backslash, and a quote at either
   * end is dropped.
   */
  private String decodeEscapes(String chars) {
    if(chars != null && chars.length() != 0 && decodeEscapes) {
      StringBuffer buffer = new StringBuffer();

      for(int i = 0; i < chars.length(); ++i) {
        char ch = chars.charAt(i);

        if(ch == 92 && i < chars.length() - 1) {
          ++i;
          char nextCh = chars.charAt(i);
          switch(nextCh) {
            case 34:
            case 47:
            case 92:
              buffer.append(nextCh);
              continue;
            case 98:
              buffer.append('\b');
              continue;
            case 102:
              buffer.append('\f');
              continue;
            case 110:
              buffer.append('\n');
              continue;
            case 114:
              buffer.append('\r');
              continue;
            case 116:
              buffer.append('\t');
              continue;
            case 117:
              if(i < chars.length() - 4) {
                byte[] c = new byte[]{(byte)(Integer.parseInt(chars.substring(i + 1, i + 3), 16) & 255), (byte)(Integer.parseInt(chars.substring(i + 3, i + 5), 16) & 255)};
                buffer.append((char)((c[0] & 255) << 8 | c[1] & 255));
                i += 4;
                continue;
              }
            default:
              buffer.append('\\');
              buffer.append(nextCh);
          }
        } else if(ch != 34 || i != 0 && i != chars.length() - 1) {
          buffer.append(ch);
        }
      }

      chars = buffer.toString();
    }

    return chars;
  }

  /**
   * The first container also creates the synthetic "json" node and its start event. An object
   * opens an unnamed member node that state 6 names later; an array opens an element named "" with
   * an immediate start event. Apart from "json", nodes exist only with buildTree on.
   */
  private void openContainer(boolean _isPushNeeded, int _type) {
    if(_isPushNeeded) {
      stack.push(_type);
    }

    if(root == null) {
      root = new JsonNode(root, "json", charCount);
      startName("json");
    }

    if(_type == 2) {
      if(buildTree) {
        root = new JsonNode(root, charCount);
      }

      state = 4;
    } else {
      if(buildTree) {
        root = new JsonNode(root, "", charCount);
      }

      startName("");
      state = 5;
    }

  }

  /**
   * Reports the end of the node under the cursor. With a tree, it also records the end position,
   * attaches the node to its parent and moves the cursor up; the top node has no parent and stays
   * as root.
   */
  private void closeContainer() {
    endName(root == null ? "" : root.getName());
    if(buildTree) {
      root.end = charCount;
      if(root.getParent() != null) {
        root.getParent().addChild(root);
        root = root.getParent();
      }
    }

  }

  private void appendToken(char _ch) {
    tokenBuffer.append(_ch);
  }

  /**
   * Type 0 reports value text, passed through decodeEscapes and appended to the node's text; type
   * 1 reports ignorable whitespace; type 2 starts an element named by the key. The buffer is
   * cleared in every case.
   */
  private void flushToken(int _eventType) {
    switch(_eventType) {
      case 0:
        if(tokenBuffer.length() > 0) {
          String chars = decodeEscapes(tokenBuffer.toString());
          emitCharacters(chars);
          if(root != null) {
            root.text.append(chars);
          }
        }
        break;
      case 1:
        if(tokenBuffer.length() > 0) {
          emitIgnorableWhitespace(tokenBuffer.toString());
        }
        break;
      case 2:
        startName(tokenBuffer.toString());
    }

    tokenBuffer.setLength(0);
  }

  private boolean isWhitespace(char _ch) {
    return _ch == 32 || _ch == 9 || _ch == 10 || _ch == 13 || _ch == 12 || whitespaceChars.indexOf(_ch) != -1;
  }

  private boolean isNumberChar(char _ch) {
    return _ch >= 48 && _ch <= 57 || _ch == 45 || _ch == 43 || _ch == 46 || _ch == 101 || _ch == 69;
  }

  private boolean isDelimiter(char _ch) {
    return _ch == 44 || _ch == 125 || _ch == 93;
  }

  private void startName(String _name) {
    if(!buildTree) {
      nameStack.add(_name);
    }

    emitStartElement(_name);
  }

  private void endName(String _name) {
    // Without a tree, the name popped from nameStack replaces the given one, so end events match
    // their starts.
    if(!buildTree && nameStack.size() > 0) {
      String qn = (String)nameStack.elementAt(nameStack.size() - 1);
      nameStack.removeElementAt(nameStack.size() - 1);
      _name = qn;
    }

    emitEndElement(_name);
  }

  public void emitCharacters(String s) {
    if(listener != null) {
      listener.fireCharacters(StringUtil.normalizeText(s));
    }

  }

  public void emitEndElement(String name) {
    if(listener != null) {
      listener.endElement(name);
    }

  }

  @Override
  public void fireError(int code, String description) {
    if(listener != null) {
      listener.fireError(code, description);
    }

  }

  public void emitIgnorableWhitespace(String whitespace) {
    if(listener != null) {
      listener.fireIgnorableWhitespace(whitespace);
    }

  }

  public void emitStartElement(String name) {
    if(listener != null) {
      listener.startElement(name);
    }

  }
}
