/*
 * Copies game settings from string resources into static fields of Infos, then reads the
 * Levels.xml asset and builds one Level per Level element, storing each in MapUtil.levels. Each
 * level's card image names are generated from a name prefix and a count. An I/O or parser error is
 * logged and stops the loop, while levels already stored stay in the map.
 */
package bera.lee.cards.package1;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SysInit
{
	public static void init(Context ctx)//系统初始化，包括载入每关背景、关数、卡片列表、卡片显示时间、卡片消失与否
	{
		Infos.MAXLEVEL = Integer.valueOf(ctx.getResources().getString(R.string.levels));
		Infos.APP_NAME = ctx.getResources().getString(R.string.app_name);
		Infos.CARDS_TIME = Integer.valueOf(ctx.getResources().getString(R.string.waittime));
		// The flag is true only when the resource parses to exactly 1.
		Infos.IS_DISAPPEAR = Integer.valueOf(ctx.getResources().getString(R.string.disappear))==1;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream is = ctx.getAssets().open("Levels.xml");
			Document doc = builder.parse(is);
			Element root = doc.getDocumentElement();
			NodeList list = root.getElementsByTagName("Level");
			// Keys are 1-based positions in document order, so the first Level element is stored
			// under "1".
			for(int i = 0; i<list.getLength(); i++)
			{
				Node level = list.item(i);
				NodeList prop = level.getChildNodes();
				Level lv = new Level();
				// These two values are gathered while scanning the children and combined only
				// afterwards, so their order inside a Level does not matter.
				String cardsid = null;
				String cardsnum = null;
				for(int j = 0; j<prop.getLength(); j++)
				{
					Node p = prop.item(j);
					String pname = p.getNodeName();
					if(pname.equalsIgnoreCase("background"))
					{
						lv.bg = p.getFirstChild().getNodeValue();
					}
					else if(pname.equalsIgnoreCase("cardscount"))
					{
						lv.cardscount = Integer.valueOf(p.getFirstChild().getNodeValue());
					}
					else if(pname.equalsIgnoreCase("cardsid"))
					{
						cardsid = p.getFirstChild().getNodeValue();
					}
					else if(pname.equalsIgnoreCase("cardsnum"))
					{
						cardsnum = p.getFirstChild().getNodeValue();
					}
					else if(pname.equalsIgnoreCase("dafultcard"))
					{
						lv.d_card = p.getFirstChild().getNodeValue();
					}
					else if(pname.equalsIgnoreCase("record"))
					{
						lv.record = Integer.valueOf(p.getFirstChild().getNodeValue());
					}
				}
				// If no cardsnum child exists, Integer.valueOf(null) throws NumberFormatException,
				// which none of the handlers below catch.
				String[] cards = new String[Integer.valueOf(cardsnum)];
				for(int j = 0; j<cards.length; j++)
				{
					// With cardsid "c" and cardsnum 3, this yields c1.png, c2.png and c3.png.
					cards[j] = cardsid+(j+1)+".png";
				}
				lv.cards = cards;
				MapUtil.levels.put((i+1)+"", lv);
			}
		}
		catch(IOException e)
		{
			Log.e("error", e.getMessage());
		}
		catch(ParserConfigurationException e)
		{
			Log.e("error", e.getMessage());
		}
		catch(SAXException e)
		{
			Log.e("error", e.getMessage());
		}
	}
}
