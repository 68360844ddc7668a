/*
 * Holds the weather data that MyWeatherUtils.parseJson extracts: current conditions, life tips and
 * air quality, plus date, night and day temperature and day weather for four forecast entries. All
 * values stay as the strings read from JSON. The long constructor fills everything at once, while
 * the empty one plus the setters fills fields one by one.
 */
package com.example.yusan.entity;

public class WeatherInfo {

	/**
	 * Suffix 1 fields come from the first forecast entry (index 0); only this day also keeps a
	 * week value.
	 */
	private String date1;//日期1
	private String week1;//星期1
	private String nightTemperature1;//温度1
	private String dayTemperature1;//温度2
	private String dayWeather1;//天气
	/**
	 * direct and power are read from the realtime wind object, so they describe the current moment
	 * rather than a forecast day.
	 */
	private String direct;//风向
	private String power;//风力
	/**
	 * ziwaixian and yundong hold only the first element of their arrays in the life info object.
	 */
	private String ziwaixian;//紫外线
	private String yundong;//运动
	/**
	 * pm25 holds the quality text, not a numeric reading.
	 */
	private String pm25;//pm2.5

	/**
	 * Read from the realtime weather object, unlike the per-day temperatures below.
	 */
	private String temperature;//实时温度

	/**
	 * Suffixes 2, 3 and 4 map to forecast array indices 1, 2 and 3.
	 */
	private String date2;
	private String nightTemperature2;
	private String dayTemperature2;
	private String dayWeather2;

	private String date3;
	private String nightTemperature3;
	private String dayTemperature3;
	private String dayWeather3;

	private String date4;
	private String nightTemperature4;
	private String dayTemperature4;
	private String dayWeather4;


	/**
	 * Leaves every field null until setters run.
	 */
	public WeatherInfo(){
	}

	/**
	 * Purely positional: all 23 parameters are Strings, so swapping two still compiles, and the
	 * order must match the call in parseJson. The dayWeater parameters fill the dayWeather fields.
	 */
	public WeatherInfo(String date1, String week1, String nightTemperature1, String dayTemperature1, String dayWeater1,
					   String direct, String power, String ziwaixian, String yundong, String pm25, String temperature,
					   String date2, String nightTemperature2, String dayTemperature2, String dayWeater2,
					   String date3, String nightTemperature3, String dayTemperature3, String dayWeater3,
					   String date4, String nightTemperature4, String dayTemperature4, String dayWeater4){
		this.date1 = date1;
		this.week1 = week1;
		this.nightTemperature1 = nightTemperature1;
		this.dayTemperature1 = dayTemperature1;
		this.dayWeather1 = dayWeater1;
		this.direct = direct;
		this.power = power;
		this.ziwaixian = ziwaixian;
		this.yundong = yundong;
		this.pm25 = pm25;
		this.temperature = temperature;
		this.date2 = date2;
		this.nightTemperature2 = nightTemperature2;
		this.dayTemperature2 = dayTemperature2;
		this.dayWeather2 = dayWeater2;

		this.date3 = date3;
		this.nightTemperature3 = nightTemperature3;
		this.dayTemperature3 = dayTemperature3;
		this.dayWeather3 = dayWeater3;

		this.date4 = date4;
		this.nightTemperature4 = nightTemperature4;
		this.dayTemperature4 = dayTemperature4;
		this.dayWeather4 = dayWeater4;
	}

	/**
	 * Accessors only read or write the stored String, with no conversion or validation; a getter
	 * returns null for a field never set.
	 */
	public String getDate1() {
		return date1;
	}

	public void setDate1(String date1) {
		this.date1 = date1;
	}

	public String getWeek1() {
		return week1;
	}

	public void setWeek1(String week1) {
		this.week1 = week1;
	}

	public String getNightTemperature1() {
		return nightTemperature1;
	}

	public void setNightTemperature1(String nightTemperature1) {
		this.nightTemperature1 = nightTemperature1;
	}

	public String getDayTemperature1() {
		return dayTemperature1;
	}

	public void setDayTemperature1(String dayTemperature1) {
		this.dayTemperature1 = dayTemperature1;
	}

	public String getDayWeather1() {
		return dayWeather1;
	}

	public void setDayWeather1(String dayWeather1) {
		this.dayWeather1 = dayWeather1;
	}

	public String getDirect() {
		return direct;
	}

	public void setDirect(String direct) {
		this.direct = direct;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getZiwaixian() {
		return ziwaixian;
	}

	public void setZiwaixian(String ziwaixian) {
		this.ziwaixian = ziwaixian;
	}

	public String getYundong() {
		return yundong;
	}

	public void setYundong(String yundong) {
		this.yundong = yundong;
	}

	public String getPm25() {
		return pm25;
	}

	public void setPm25(String pm25) {
		this.pm25 = pm25;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	/**
	 * Accessors for entries 2 to 4 follow the same pattern; they have no week getter because no
	 * such field exists.
	 */
	public String getDate2() {
		return date2;
	}

	public void setDate2(String date2) {
		this.date2 = date2;
	}

	public String getNightTemperature2() {
		return nightTemperature2;
	}

	public void setNightTemperature2(String nightTemperature2) {
		this.nightTemperature2 = nightTemperature2;
	}

	public String getDayTemperature2() {
		return dayTemperature2;
	}

	public void setDayTemperature2(String dayTemperature2) {
		this.dayTemperature2 = dayTemperature2;
	}

	/**
	 * setImg in MyWeatherUtils takes a day weather text of this kind to pick an icon.
	 */
	public String getDayWeather2() {
		return dayWeather2;
	}

	public void setDayWeather2(String dayWeather2) {
		this.dayWeather2 = dayWeather2;
	}

	public String getDate3() {
		return date3;
	}

	public void setDate3(String date3) {
		this.date3 = date3;
	}

	public String getNightTemperature3() {
		return nightTemperature3;
	}

	public void setNightTemperature3(String nightTemperature3) {
		this.nightTemperature3 = nightTemperature3;
	}

	public String getDayTemperature3() {
		return dayTemperature3;
	}

	public void setDayTemperature3(String dayTemperature3) {
		this.dayTemperature3 = dayTemperature3;
	}

	public String getDayWeather3() {
		return dayWeather3;
	}

	public void setDayWeather3(String dayWeather3) {
		this.dayWeather3 = dayWeather3;
	}

	public String getDate4() {
		return date4;
	}

	public void setDate4(String date4) {
		this.date4 = date4;
	}

	public String getNightTemperature4() {
		return nightTemperature4;
	}

	public void setNightTemperature4(String nightTemperature4) {
		this.nightTemperature4 = nightTemperature4;
	}

	public String getDayTemperature4() {
		return dayTemperature4;
	}

	public void setDayTemperature4(String dayTemperature4) {
		this.dayTemperature4 = dayTemperature4;
	}

	public String getDayWeather4() {
		return dayWeather4;
	}

	public void setDayWeather4(String dayWeather4) {
		this.dayWeather4 = dayWeather4;
	}
}
