/*
 * Plain holder for one level; cards lists the asset file names used as card images.
 */
package bera.lee.cards.package1;

public class Level {
	public int level;
	public int record;
	public int cardscount;
	public String bg;
	public String d_card;
	public String[] cards;
}
