/*
 * One session record whose fields hold string-table indexes, not the strings themselves.
 */
package com.qualelio.AnalyseMain;

/*
 * 
 * 一条会话信息, 各字段是字符串在所属队列中的下标
 * 
 * */
class SessionInfo
{
	/**
	 * char is an unsigned 16-bit type, so each index ranges over 0 to 65535 and fills exactly the
	 * 2 bytes counted per index in getUnitRiseSize.
	 */
	char session_id_index;
	char udid_index;
	char user_id_index;
	char device_type_index;
	char carrier_name_index;
	char firmware_version_index;
	char language_index;
	char region_index;
	char OS_name_index;
	char resolution_name_index;

	/**
	 * Bytes of one session entry as getNetStreamBytes writes it: 13 two-byte indexes (the ten
	 * above plus game name, version and channel) and 3 bytes (age, gender, jailbroken) = 29.
	 */
	static int getUnitRiseSize()
	{
		return 13 * 2 + 3;
	}
}
