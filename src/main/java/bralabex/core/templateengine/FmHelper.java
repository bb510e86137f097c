/*
 * Renders FreeMarker templates and keeps one cached helper, and so one Configuration, for each
 * template source: a filesystem folder or a class loader plus a base package. The synchronized
 * static get methods create a helper on first request, and both constructors finish through
 * initConfiguration, which fixes tag syntax, encoding, time zone and the number and time formats.
 * Each rendering method goes through genToBytes into memory; genToString decodes that result and
 * gen writes it to a file.
 */
package bralabex.core.templateengine;

import freemarker.ext.beans.BeansWrapperBuilder;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateHashModel;
import freemarker.template.TemplateModelException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import bralabex.core.util.IOUtils;
import bralabex.core.util.ZFileUtils;

/**
 * freemarker封装类
 */
public class FmHelper {

    /**
     * Directive opener under the square-bracket syntax set in initConfiguration, e.g. [#if x].
     */
    public static final String SQUARE_BRACKET_TAG = "[#";

    /**
     * Keys are Path objects for folder helpers and "cl@" strings for class-loader helpers; entries
     * stay for the life of the class and are touched only inside the synchronized get methods.
     */
    private static Map<Object, FmHelper> templateHelperMap = new HashMap<Object, FmHelper>(8);


    public static synchronized FmHelper get(Path templateFolderPath) {
        FmHelper helper = templateHelperMap.get(templateFolderPath);
        if (helper == null) {
            helper = new FmHelper(templateFolderPath);
            // Cached only after the constructor succeeds, so a folder that failed to load is tried
            // again on the next call.
            templateHelperMap.put(templateFolderPath, helper);
        }
        return helper;
    }

    /**
     * 通过classloader，指定模板存放基目录
     */
    public static synchronized FmHelper get(ClassLoader classLoader, String basePackagePath) {
        // Example: a class loader whose hashCode is 12345 with base path "tpl" gives the key
        // "cl@12345/tpl".
        String key = new StringBuilder("cl@").append(classLoader.hashCode())
                .append("/").append(basePackagePath)
                .toString();
        FmHelper helper = templateHelperMap.get(key);
        if (helper == null) {
            helper = new FmHelper(classLoader, basePackagePath);
            templateHelperMap.put(key, helper);
        }
        return helper;
    }

    /**
     * Builds a new BeansWrapper on each call and puts the static-members model of clazz into
     * rootMap under its simple name, so templates can call its static methods through that name;
     * two classes with the same simple name overwrite each other.
     */
    public static void setStatisModel(Map<String, Object> rootMap, Class<?> clazz) {
        try {
            TemplateHashModel staticModels = new BeansWrapperBuilder(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS)
                    .build().getStaticModels();
			rootMap.put(clazz.getSimpleName(), staticModels.get(clazz.getName()));
        } catch (TemplateModelException e) {
            throw new FmGenerationException("failed to get StaticModels : " + clazz.getName(), e);
        }
    }



    @Override
    public String toString() {
        // Each constructor sets exactly one source, so a null folder means a class-loader helper.
        if (templateFolderPath != null) {
            return getClass().getSimpleName() + "@" + templateFolderPath.toString();
        } else {
            return getClass().getSimpleName() + "@pkg:" + basePackagePath;
        }
    }

    //-----------------------------------------------

    private final Path templateFolderPath;
    private final ClassLoader classLoader;
    private final String basePackagePath;
    private final Configuration configuration;

    private FmHelper(Path templateFolderPath) {
        this.templateFolderPath = templateFolderPath;
        this.classLoader = null;
        this.basePackagePath = null;
        this.configuration = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
        try {
            // FreeMarker rejects a path that is missing or is not a directory, and the failure is
            // rethrown as IllegalArgumentException.
            this.configuration.setDirectoryForTemplateLoading(templateFolderPath.toFile());
        } catch (Exception e) {
            throw new IllegalArgumentException("failed to set template root folder with: "
                    + templateFolderPath, e);
        }
        // 初始化其他设置项
        initConfiguration();
    }

    private FmHelper(ClassLoader classLoader, String basePackagePath) {
        this.templateFolderPath = null;
        this.classLoader = classLoader;
        this.basePackagePath = basePackagePath;
        this.configuration = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
        this.configuration.setClassLoaderForTemplateLoading(classLoader, basePackagePath);
        // 初始化其他设置项
        initConfiguration();
    }

    private void initConfiguration() {
        configuration.setTimeFormat("yyyy-M-d H:mm:ss");
        // A fixed zone, independent of the JVM default, used when dates and times are rendered.
        configuration.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        configuration.setTagSyntax(Configuration.SQUARE_BRACKET_TAG_SYNTAX);
        configuration.setDefaultEncoding("UTF-8");
        // Up to six fraction digits with no grouping: 1234567.5 renders as 1234567.5 and 0.1234567
        // as 0.123457.
        configuration.setNumberFormat("0.######");
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public Path getEntryPath(String entryName) {
        if (templateFolderPath == null) {
            throw new IllegalStateException(
                    "current helper is not a physical directory based instance, can't get entry path");
        }
        return templateFolderPath.resolve(entryName);
    }

    public void gen(Object rootMap, Path templateRelativePath, Path targetPath) {
        gen(rootMap, templateRelativePath.toString(), targetPath);
    }

    public String genToString(Object rootMap, String templateFileName) throws Exception {
        byte[] bytes = genToBytes(rootMap, templateFileName);
        return new String(bytes, "UTF-8");
    }

    public void gen(Object rootMap, String templateFileName, Path targetPath) {
        // 确保目标文件目录存在
        Path dirOfTargetPath = targetPath.getParent();
        if (dirOfTargetPath != null) {
            // Parent folders are created before rendering, so they exist even when the template
            // then fails.
            ZFileUtils.mkdirsIfNotExists(dirOfTargetPath);
        }
        // 直接生成到byte数组
        byte[] bytes = null;
        try {
            // The whole output is rendered into memory first, so a template error leaves an
            // existing target file untouched.
            bytes = genToBytes(rootMap, templateFileName);
        } catch (Exception e) {
            int pathNameCount = targetPath.getNameCount();
            // Only the last three path elements go into the message: for a/b/c/d/e.txt (5 names)
            // subpath(2, 5) gives c/d/e.txt; with fewer names Math.max keeps the start at 0.
            Path subPath = targetPath.subpath(Math.max(0, pathNameCount - 3), pathNameCount);
            throw new FmGenerationException("failed to generate target : "
                    + subPath, e);
        }
        // 写入文件
        try {
            ZFileUtils.writeBytes(bytes, targetPath);
        } catch (IOException e) {
            throw new FmGenerationException("failed to write content to : "
                    + targetPath.getFileName(), e);
        }
    }

    public byte[] genToBytes(Object rootMap, String templateFileName) throws TemplateException, IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
        try {
            Template template = getTemplate(templateFileName);
            // The output charset is fixed to UTF-8 here, apart from the configuration's default
            // encoding, which governs how templates are read.
            Writer targetWriter = new OutputStreamWriter(os, "UTF-8");
            doGen(rootMap, template, targetWriter);
            // Read only after doGen has closed the writer, because closing flushes its buffered
            // characters into os; reading earlier could miss trailing output.
            return os.toByteArray();
        } finally {
            IOUtils.closeQuietly(os);
        }
    }

    // private helpers
    // -------------------------------------------------------------

    private Template getTemplate(String templateFileName) throws IOException {
        // 因为configuration已指定模板加载基目录，所以此处不需要拼绝对路径
        return configuration.getTemplate(templateFileName);
    }

    private void doGen(Object rootMap, Template template, Writer targetWriter)
            throws TemplateException, IOException {
        try {
            if (rootMap == null) {
                // A null root becomes an empty map, so templates without variables still render.
                rootMap = Collections.emptyMap();
            }
            template.process(rootMap, targetWriter);
        } finally {
            IOUtils.closeQuietly(targetWriter);
        }
    }

    // inner classes
    // -------------------------------------------------------------

    public static class FmGenerationException extends RuntimeException {
        public FmGenerationException(String message) {
            super(message);
        }

        public FmGenerationException(String message, Throwable cause) {
            super(message, cause);
        }
    }

}
