/*
 * Maps URL-style calls under the user resource to plain methods whose results the framework wraps
 * in a data/errors/success envelope. Arguments come from path segments, request parameters, a JSON
 * parameter, uploaded files or a whole bound User. The adult method reports field errors through
 * the ErrorContext it is handed. The four echo methods return the bound User unchanged, so any
 * difference in their output comes only from their @Security and @PropertyFilter settings.
 */
package com.example.module.rpc;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.fileupload.FileItem;

import com.alibaba.citrus.extension.rpc.annotation.HttpMethod;
import com.alibaba.citrus.extension.rpc.annotation.PropertyFilter;
import com.alibaba.citrus.extension.rpc.annotation.ResourceMapping;
import com.alibaba.citrus.extension.rpc.annotation.Security;
import com.alibaba.citrus.extension.rpc.annotation.WebResource;
import com.alibaba.citrus.extension.rpc.annotation.XssType;
import com.alibaba.citrus.extension.rpc.databind.File;
import com.alibaba.citrus.extension.rpc.databind.JsonParam;
import com.alibaba.citrus.extension.rpc.databind.PathParam;
import com.alibaba.citrus.extension.rpc.response.impl.Trim2NullPropertyFilter;
import com.alibaba.citrus.extension.rpc.validation.ErrorContext;
import com.alibaba.citrus.extension.rpc.validation.ErrorItem;
import com.alibaba.nonda.databind.annotation.RequestParam;
import com.alibaba.nonda.databind.annotation.RequestParams;

/**
 * URL-style calls: /api/user/&lt;path&gt;.&lt;json|jsonp|xml|xhtml&gt;.
 */
@WebResource("user")
public class UserResource {
    @ResourceMapping("/get_info/{id}")
    public User getInfo(@PathParam(name = "id") int id, @RequestParam(name = "name", defaultValue = "guest") String name) {
        User user = new User();
        // The path id is stored as the age, so WebAppTest expects get_info/12 to answer with age
        // 12; the name defaults to guest when the parameter is absent.
        user.setAge(id);
        user.setName(name);
        return user;
    }

    @ResourceMapping(value = "save", method = HttpMethod.POST)
    public User save(@RequestParams User user) {
        return user;
    }

    @ResourceMapping(value = "json_only", produces = "application/json")
    public String jsonOnly() {
        return "json";
    }

    @ResourceMapping("sum")
    public int sum(@JsonParam("numbers") List<Integer> numbers) {
        int sum = 0;
        // For example, numbers=[1,2] gives 3; int addition wraps on overflow.
        for (Integer number : numbers) {
            sum += number;
        }
        return sum;
    }

    @ResourceMapping(value = "upload", method = HttpMethod.POST)
    public List<String> upload(@File("file") FileItem file, @File("files") FileItem[] files,
                               @File("more") List<FileItem> more) {
        List<String> names = new ArrayList<String>();
        // getString reads the whole upload as text, so a.txt holding A becomes "a.txt:A". The
        // files and more parts add only their names, in request order.
        names.add(file.getName() + ":" + file.getString());
        for (FileItem item : files) {
            names.add(item.getName());
        }
        for (FileItem item : more) {
            names.add(item.getName());
        }
        return names;
    }

    @ResourceMapping("adult")
    public boolean adult(@RequestParam(name = "age") int age, ErrorContext errorContext) {
        // Under 18, an error on field age with code too_young is added, but the method still
        // returns normally. Age 12 yields data false next to the error, with success false.
        if (age < 18) {
            errorContext.addError(ErrorItem.create("age", "too_young", "must be 18 or older"));
        }
        return age >= 18;
    }

    @ResourceMapping("echo")
    public User echo(@RequestParams User user) {
        return user;
    }

    /**
     * WebAppTest expects escape to turn the note's tags into entities, where plain echo strips
     * them and none keeps them.
     */
    @ResourceMapping("echo_escaped")
    @Security(xssType = XssType.escape)
    public User echoEscaped(@RequestParams User user) {
        return user;
    }

    @ResourceMapping("echo_raw")
    @Security(xssType = XssType.none)
    public User echoRaw(@RequestParams User user) {
        return user;
    }

    @ResourceMapping("echo_trimmed")
    @PropertyFilter(Trim2NullPropertyFilter.class)
    public User echoTrimmed(@RequestParams User user) {
        return user;
    }
}
