/*
 * Holds one item's numbers and strings, filled from a single config row by read, which
 * cStats.readStats calls once the row's file has loaded. Each field takes one column by tag, so a
 * missing column leaves strings null and numbers zero. A number that will not parse also falls
 * back to zero, after getInt or getFloat prints a message.
 */
package pStats;

public class cDarkItemStats extends cStats {

	public int id;

	public
	int i_GridX;
	public
	int i_GridY;
	public
	int i_GridH;
	public
	int i_dmg;
	public
	int i_R,i_G,i_B;
	public
	int i_cost;

	public
	String s_class;
	public
	String s_icon;
	public
	String s_model, s_model2, s_model3, s_model4, s_texture, 
	       s_shotTexture, s_shotAlpha, s_sound1, s_sound2;
	public
	String s_name;
	public
	String s_desc;
	public
	float f_range;
	public
	float f_energy;
	public
	float f_del;
	public
	float f_maxvel;
	public
	float f_minvel;
	public
	float f_turnvel;
	public
	float f_strafevel;
	public
	float f_accel;
	public
	float f_recharge;
	public
	float f_hp;
	public
	float f_resources;
	public
	float f_massadjust;
	public
	float f_flareoffset;

	void read (config_t cfg) {


		//get the id from rowname
		try{
			// The row name doubles as the numeric id; a non-numeric name is ignored, leaving id at
			// its prior value, which is zero for a new object.
			id = Integer.parseInt(rowName);
		} catch(Exception e){}

		i_GridX = cfg.getInt("igridx");
		i_GridY = cfg.getInt("igridy");
		i_GridH = cfg.getInt("igridh");

		s_icon = cfg.getString("icon");
		s_model = cfg.getString("model");
		s_model2 = cfg.getString("model2");
		s_model3 = cfg.getString("model3");
		s_model4 = cfg.getString("model4");

		s_texture = cfg.getString("texture");
		// Tags match without case, so a column titled r also fills i_R.
		i_R = cfg.getInt("R");
		i_G = cfg.getInt("G");
		i_B = cfg.getInt("B");

		s_shotTexture = cfg.getString("shotTexture");
		s_shotAlpha = cfg.getString("shotAlpha");

		s_sound1 = cfg.getString("sound1");
		s_sound2 = cfg.getString("sound2");

		f_flareoffset = cfg.getFloat("flareoffset");		
		i_cost = cfg.getInt("cost");

		s_name = cfg.getString("name");
		s_desc = cfg.getString("desc");

		i_dmg = cfg.getInt("dmg");
		f_del = cfg.getFloat("del");
		f_energy = cfg.getFloat("energy");
		f_range = cfg.getFloat("range");
		f_maxvel = cfg.getFloat("maxvel");
		f_minvel = cfg.getFloat("minvel");
		f_turnvel = cfg.getFloat("turnvel");	
		f_accel = cfg.getFloat("accel");
		f_strafevel = cfg.getFloat("strafevel");
		f_recharge = cfg.getFloat("recharge");
		f_hp = cfg.getFloat("hp");
		f_resources = cfg.getFloat("res");
		f_massadjust = cfg.getFloat("massadjust");


	}	
}
