package com.lorsatec.textgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.lorsatec.textgram.utils.Constant;

@RunWith(AppTestRunner.class)
public class LorsatecApplicationTest {

	@Test
	public void applicationTakesTheManifestHost() {
		assertSame(RuntimeEnvironment.getApplication(), LorsatecApplication.context);
		assertEquals("http://api-server.example/", Constant.SERVER_HOST);
	}
}
