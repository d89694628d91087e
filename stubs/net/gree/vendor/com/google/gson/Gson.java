// Stand-in for the GREE SDK's repackaged Gson: hands on to com.google.code.gson.
package net.gree.vendor.com.google.gson;

public class Gson
{
	public String toJson(Object src)
	{
		return new com.google.gson.Gson().toJson(src);
	}
}
