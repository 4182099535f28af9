/*
 * Checks that the full application context starts and its JdbcTemplate can query the database.
 */
package com.zalnenor.webspider;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WebSpiderApplicationTest extends ContextTestBase {

    @Test
    public void contextStartsAgainstTheDatabase() {
        assertEquals(Integer.valueOf(1), jdbcTemplate.queryForObject("select 1", Integer.class));
    }
}
