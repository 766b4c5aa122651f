/*
 * Shared constants for the forum feature, plus a mutable static packageName that stays unset until
 * Forum.getMainPage assigns it just before a MainPage is shown.
 */
package com.qualelio.android.feedback;

public class GlobalVars {

	public static final String FORUMURL="http://portal.example/bbs/member.php?mod=logging&action=login&loginsubmit=yes&infloat=yes&lssubmit=yes&inajax=0";
	public static final String FORUMFAQURL="203.0.113.10";
	public static final int FORUMFAQPORT=8091;
	public static final int FORUMQALIST=1005;
	public static final int FORUMCLASSLIST=1007;
	public static final int CMD_CLILOGIN=1009;
	public static  final String DES_KEY="<DES_KEY>";
	public static String packageName;
}
