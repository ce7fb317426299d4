/*
 * A template for turning a response XML file into a typed response object. parse may first rewrite
 * the file in place to add a root element, then runs a SAX parser whose internal handler passes
 * each event to subclass hooks, except events for ErrorCode elements, whose text it keeps for
 * itself. A non-empty error code makes parse throw a ResponseException carrying an ErrorResponse
 * marked FAIL. Otherwise the subclass's getResponse result is marked OK and returned. Subclasses
 * share the current element's local name through currentTag and use the getStringValue,
 * getIntValue, getFloatValue and getDoubleValue helpers to convert text.
 */
package com.Dalritor.smartphone.parser;

import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.BaseResponse;
import com.Dalritor.smartphone.pojo.ErrorResponse;
import com.gt.common.util.FileUtil;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseParser<T extends BaseResponse>
{
	private static final String TAG = "BaseParser";
	private static final String TAG_ERROR_CODE = "ErrorCode";

	/**
	 * Local name of the element whose text is being read, and null after any end tag; subclasses
	 * compare it in onCharacters to know where text belongs.
	 */
	protected String currentTag = null;
	private String errorCode = null;
	
	private DefaultHandler xmlHandler;
	
	public BaseParser()
	{
		xmlHandler = new DefaultHandler()
		{

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
			{
				// Set before the hook runs, so subclasses already see the new tag in
				// onElementStart and in the text that follows.
				currentTag = localName;
				if (!TAG_ERROR_CODE.equals(currentTag))
				{
					onElementStart(uri, localName, qName, attributes);
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException
			{				
				if (TAG_ERROR_CODE.equals(currentTag))
				{
					// Text inside ErrorCode is captured here and never reaches onCharacters.
					errorCode = getStringValue(ch, start, length);
				}
				else
				{
					onCharacters(ch, start, length);
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException
			{
				// The check uses currentTag, not localName, so text that comes after a child's end
				// tag arrives with currentTag null and is ignored by subclasses that match on it.
				if (!TAG_ERROR_CODE.equals(currentTag))
				{
					onElementEnd(uri, localName, qName);
				}
				currentTag = null;
			}
		};
	}

	/**
	 * 將傳進來要 parse 的 xml 檔路徑, 用此方法把 xml parse 成可使用的 obj
	 * 
	 * @param filePath
	 *            xml 檔路徑
	 * @return 解析後的物件，filePath 為 null 時 return null
	 * @throws ResponseException
	 *            解析失敗或有 errorCode 時
	 */
	public T parse(String filePath) throws ResponseException
	{
		// A null path returns null without touching any file.
		T response = null;
		
		if(filePath==null)
			return response;

		File file = new File(filePath);
		
		// 如果當層沒有需要新增根項目的，就不要新增
		if(hasRootElement())
		{
			// The rewrite overwrites the file on disk before it is parsed, so the parser reads the
			// rewritten version.
			addRootElement(filePath);
		}

		SAXParserFactory spf = SAXParserFactory.newInstance();
		// The handler matches on localName, which only a namespace-aware parser fills in.
		spf.setNamespaceAware(true);
		try
		{
			// Turning off external general and parameter entities stops the parser from loading
			// content referenced from outside the file.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
			// 部分平台的 parser 不支援這些設定
		}
		SAXParser sp = null;
		try
		{
			sp = spf.newSAXParser();
		}
		catch (ParserConfigurationException e1)
		{
			e1.printStackTrace();

			// Every parser setup or parse failure is printed and then thrown as
			// ResponseException(1), so callers handle a single exception type.
			throw new ResponseException(1);
		}
		catch (SAXException e1)
		{
			e1.printStackTrace();

			throw new ResponseException(1);
		}

		try
		{
			sp.parse(file, xmlHandler);
		}
		catch (SAXException e)
		{
			e.printStackTrace();
			
			throw new ResponseException(1);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			
			throw new ResponseException(1);
		}

		// An empty ErrorCode counts as no error.
		if (errorCode != null && !errorCode.equals(""))
		{
			ErrorResponse errorResponse = new ErrorResponse();
			errorResponse.setErrorCode(errorCode);
			errorResponse.setResultStatus("FAIL");
			
			ResponseException errorException = new ResponseException(errorResponse);
			throw errorException;
		}

		// getResponse must not return null, since the status is set on the result right away.
		response = getResponse();

		response.setResultStatus("OK");

		return response;
	}
	
	/**
	 * 因為部分檔案沒有根節點，所以有的不需要新增多一個根項目 
	 */
	protected boolean hasRootElement()
	{
		return true;
	}
	
	/**
	 * 因為有些 xml 檔案, 最主要的資料會是一個以上的集合, 缺少了根節點
	 * 
	 * 此時 parser. 會 parser fail. 因此在此方法新增根節點
	 * 
	 * @param filePath
	 */
	protected void addRootElement(String filePath)
	{	
		// readFile's result must not be null, because contains is called on it next.
		String fileContent = FileUtil.readFile(filePath);
		
		String startHead = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		
		// When an ID element appears, the whole content is replaced by a single ID element and
		// everything else is dropped; for example "<ID>\nabc\n</ID>" loses its tags and newlines
		// to become "abc", then "<ID><![CDATA[abc]]></ID>".
		if(fileContent.contains("<ID>"))
		{
			String s = fileContent.replace("<ID>", "");
			s = s.replace("</ID>", "");
			s = s.replace("\n", "");
			
			String newStr = "<![CDATA[%d]]>";
			newStr = newStr.replace("%d", s);
			newStr = "<ID>"+newStr+"</ID>";
			
			fileContent = newStr;
		}
		
		// Keeps only what follows the declaration: for "  <?xml version=\"1.0\"
		// encoding=\"UTF-8\"?><A/>" the index is 2, removal leaves "  <A/>", and substring(2)
		// gives "<A/>". Only this exact declaration text is matched.
		int startIndexID = fileContent.indexOf(startHead);
		
		fileContent = fileContent.replace(startHead, "");
		
		if(startIndexID != -1)
		{
			fileContent = fileContent.substring(startIndexID, fileContent.length());
		}
		
		String responseStartLabel = "<Smartphone>";
		String responseEndLabel = "</Smartphone>";

		// A fresh declaration and a Smartphone root now enclose all the content, so several
		// top-level elements can be parsed as one document.
		fileContent = startHead+responseStartLabel+fileContent+responseEndLabel;
		
		// Numeric closing tags are rewritten first, because the next pattern's optional slash
		// would otherwise turn them into opening tags; for example "<3>x</3>" becomes "<List
		// id=\"3\">x</List>".
		String regex1 = "</+(\\d+)/?>";
		fileContent = fileContent.replaceAll(regex1, "</List>");
		
		String regex2 = "</?(\\d+)/?>";
		fileContent = fileContent.replaceAll(regex2, "<List id=\"$1\">");
		
		FileUtil.writeFile(filePath, fileContent.getBytes());
	}
		
	public String getStringValue(char[] ch, int start, int length)
	{
		return new String(ch, start, length).trim();
	}
	/**
	 * Text that is empty or not a number yields 0: " 7 " gives 7 after trimming, and "12a" gives
	 * 0.
	 */
	public int getIntValue(char[] ch, int start, int length)
	{
		int intValue = 0;
		String str = getStringValue(ch, start, length);
		if (str != null)
		{
			try
			{
				intValue = Integer.parseInt(str);
			}
			catch (Exception e)
			{
			}
		}
		return intValue;
	}
	
	/**
	 * Same rule as getIntValue: text that cannot be parsed gives 0.
	 */
	public float getFloatValue(char[] ch, int start, int length)
	{
		float floatValue = 0;
		String str = getStringValue(ch, start, length);
		if (str != null)
		{
			try
			{
				floatValue = Float.parseFloat(str);
			}
			catch (Exception e)
			{
			}
		}
		return floatValue;
	}

	/**
	 * Returns a double despite the local name, and falls back to 0 on bad text.
	 */
	public double getDoubleValue(char[] ch, int start, int length)
	{
		double floatValue = 0;
		String str = getStringValue(ch, start, length);
		if (str != null)
		{
			try
			{
				floatValue = Double.parseDouble(str);
			}
			catch (Exception e)
			{
			}
		}
		return floatValue;
	}
	
	/**
	 * The start and end hooks do nothing unless overridden; onCharacters and getResponse must be
	 * implemented.
	 */
	protected void onElementStart(String uri, String localName, String qName, Attributes attributes) throws SAXException{};
	protected void onElementEnd(String uri, String localName, String qName) throws SAXException{};
	protected abstract void onCharacters(char[] ch, int start, int length) throws SAXException;

	protected abstract T getResponse();
}
