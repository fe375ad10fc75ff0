/*
 * Base for the integration tests. The static block runs once when the class loads, before Spring
 * builds the context, so the helper services already answer on their ports when the application
 * starts. Subclasses get MockMvc for requests, and JdbcTemplate and StringRedisTemplate to seed
 * and check state.
 */
package cn.gallatec.ott;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * 测试公共部分：启动 stubs/ 下的外部服务替身（已在运行则复用），使用独立的 ott_test 库和真实的 Redis
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/ott_test?createDatabaseIfNotExist=true")
@AutoConfigureMockMvc
public abstract class OttTestSupport {

    static {
        startStub("IaasStub", 18081);
        startStub("WxStub", 18082);
        startStub("AliyunStub", 18443);
        startStub("TjUnicomStub", 18084);
    }

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected JdbcTemplate jdbc;

    @Autowired
    protected StringRedisTemplate redis;

    /**
     * 每次调用不同的标识，避免用例之间互相影响
     */
    protected static String unique(String prefix) {
        // Returns the prefix plus the first 12 hex digits of a random UUID, so unique("jh") gives
        // "jh" followed by 12 characters, 14 in all.
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    private static void startStub(String name, int port) {
        // The connection succeeds only if something already listens on the port; that process is
        // reused and nothing new is started.
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return;
        } catch (Exception notRunning) {
            // 未运行，下面启动
        }
        try {
            // Runs the stub's .java source with the java launcher of the running JDK, from the
            // current directory, with stderr merged into stdout.
            Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/" + name + ".java")
                    .directory(new File(".")).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // Blocks until the child prints a line containing "listening" and echoes the earlier
            // lines; if the child ends first, readLine returns null and startup goes on without an
            // error.
            while ((line = reader.readLine()) != null && !line.contains("listening")) {
                System.out.println(line);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot start stub " + name, e);
        }
    }
}
