package com.zalnenor.webspider;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The application context against the real services (MariaDB, the MongoDB stand-in). The
 * scheduler is replaced so that tests drive TaskJob's methods themselves.
 */
@RunWith(SpringRunner.class)
@SpringBootTest
@AutoConfigureMockMvc
public abstract class ContextTestBase {

    /**
     * The mock schedules nothing, so no background job changes database rows while a test runs.
     */
    @MockBean
    protected TaskScheduler taskScheduler;

    @Autowired
    protected MockMvc mvc;

    /**
     * This uses the real database with no rollback, so a test that writes rows must delete them
     * itself.
     */
    @Autowired
    protected JdbcTemplate jdbcTemplate;
}
