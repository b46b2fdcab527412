package com.lorsatec.textgram.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsatec.textgram.friends.FindFriendsModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lorsatec.textgram.AppTestRunner;

@RunWith(AppTestRunner.class)
public class PinyinTest {

	@Test
	public void aChineseNickNameGetsItsPinyin() throws Exception {
		FindFriendsModel friend = FindFriendsModel.parseToModelFromJSONObject(
				new JSONObject("{\"userId\":\"7\",\"nickName\":\"张小明Li\"}"));

		assertEquals("zhangxiaomingli", friend.getNickPinYin());
		assertEquals("zxmLi", friend.getNickFirstPin());
		assertEquals("zhangxiaoming", CnToSpell.getFullSpell("张小明"));
		assertEquals("zxm", CnToSpell.getFirstSpell("张小明"));
	}

	@Test
	public void nickNamesTakeOnlyNormalCharacters() {
		assertTrue(TextUtils.isNormalName("火兔_fan-99"));
		assertFalse(TextUtils.isNormalName("火兔 99"));
		assertFalse(TextUtils.isNormalName("fan!"));
	}
}
