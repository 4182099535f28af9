/* 页面公共脚本：请求、分页表格、表单填充、规则行编辑 */

function esc(s) {
    if (s === null || s === undefined) return '';
    return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;')
        .replace(/"/g, '&quot;').replace(/'/g, '&#39;');
}

function pad2(n) { return n < 10 ? '0' + n : '' + n; }

/* 毫秒数或已格式化的日期都显示为 yyyy-MM-dd HH:mm:ss */
function fmtDate(v) {
    if (v === null || v === undefined || v === '') return '';
    if (typeof v !== 'number') return String(v);
    var d = new Date(v);
    return d.getFullYear() + '-' + pad2(d.getMonth() + 1) + '-' + pad2(d.getDate()) + ' '
        + pad2(d.getHours()) + ':' + pad2(d.getMinutes()) + ':' + pad2(d.getSeconds());
}

/* POST 请求；params 可为对象、[[名,值]...]、URLSearchParams 或 FormData；返回解析后的 JSON（解析不了时为文本） */
function post(url, params) {
    var body = (params instanceof URLSearchParams || params instanceof FormData) ? params : new URLSearchParams(params || {});
    return fetch(url, {method: 'POST', body: body}).then(function (r) {
        return r.text().then(function (t) {
            if (!r.ok) throw new Error('HTTP ' + r.status);
            try { return JSON.parse(t); } catch (e) { return t; }
        });
    });
}

function showMsg(res) {
    if (res && typeof res === 'object') alert(res.msg || res.message || (res.success ? '成功' : '失败'));
    else alert(res);
}

function failed(e) { alert('请求失败：' + e.message); }

/* 表单字段转请求参数；带 data-flag 的复选框发 1/0，其余复选框只发选中的值 */
function formParams(form) {
    var p = new URLSearchParams();
    Array.prototype.forEach.call(form.elements, function (el) {
        if (!el.name || el.disabled || el.type === 'file' || el.type === 'button' || el.type === 'submit') return;
        if (el.type === 'checkbox') {
            if (el.hasAttribute('data-flag')) p.append(el.name, el.checked ? '1' : '0');
            else if (el.checked) p.append(el.name, el.value);
        } else if (el.type === 'radio') {
            if (el.checked) p.append(el.name, el.value);
        } else {
            p.append(el.name, el.value);
        }
    });
    return p;
}

/* 用对象的属性填充 root（表单或其中一部分）里的同名字段 */
function fillForm(root, obj) {
    if (!obj) return;
    Array.prototype.forEach.call(root.querySelectorAll('input,select,textarea'), function (el) {
        if (!el.name || !(el.name in obj) || el.type === 'file') return;
        var v = obj[el.name];
        if (el.type === 'checkbox') {
            if (el.hasAttribute('data-flag')) el.checked = String(v) === '1';
            else el.checked = String(v) === el.value;
        } else if (el.type === 'radio') {
            el.checked = String(v) === el.value;
        } else {
            el.value = (v === null || v === undefined) ? '' : v;
        }
    });
}

/* 分页表格（start/length/draw → recordsTotal/data）
 * opts: el 容器, url, columns [{title, render(row)}], params() 额外参数, idField 有值时带复选框, length 每页条数 */
function PagedTable(opts) {
    this.opts = opts;
    this.start = 0;
    this.length = opts.length || 10;
    this.draw = 0;
    this.rows = [];
}

PagedTable.prototype.load = function (start) {
    var self = this, o = this.opts;
    if (start !== undefined) this.start = Math.max(0, start);
    var p = new URLSearchParams(o.params ? o.params() : {});
    p.set('start', this.start);
    p.set('length', this.length);
    p.set('draw', ++this.draw);
    return post(o.url, p).then(function (res) {
        self.rows = (res && res.data) || [];
        self.total = (res && res.recordsTotal) || 0;
        self.render();
    }).catch(failed);
};

PagedTable.prototype.render = function () {
    var self = this, o = this.opts, h = '<table class="list"><thead><tr>';
    if (o.idField) h += '<th><input type="checkbox" class="all"></th>';
    o.columns.forEach(function (c) { h += '<th>' + esc(c.title) + '</th>'; });
    h += '</tr></thead><tbody>';
    if (!this.rows.length) h += '<tr><td colspan="' + (o.columns.length + 1) + '">没有数据</td></tr>';
    this.rows.forEach(function (r, i) {
        h += '<tr>';
        if (o.idField) h += '<td><input type="checkbox" class="row" value="' + esc(r[o.idField]) + '"></td>';
        o.columns.forEach(function (c) { h += '<td>' + c.render(r, i) + '</td>'; });
        h += '</tr>';
    });
    h += '</tbody></table>';
    if (!o.noPager) {
        var pages = Math.max(1, Math.ceil(this.total / this.length)), cur = Math.floor(this.start / this.length) + 1;
        h += '<div class="pager">共 ' + this.total + ' 条，第 ' + cur + '/' + pages + ' 页 '
            + '<button type="button" class="prev"' + (cur <= 1 ? ' disabled' : '') + '>上一页</button> '
            + '<button type="button" class="next"' + (cur >= pages ? ' disabled' : '') + '>下一页</button></div>';
    }
    o.el.innerHTML = h;
    var all = o.el.querySelector('input.all');
    if (all) all.onchange = function () {
        o.el.querySelectorAll('input.row').forEach(function (c) { c.checked = all.checked; });
    };
    var prev = o.el.querySelector('.prev'), next = o.el.querySelector('.next');
    if (prev) prev.onclick = function () { self.load(self.start - self.length); };
    if (next) next.onclick = function () { self.load(self.start + self.length); };
};

PagedTable.prototype.checked = function () {
    return Array.prototype.map.call(this.opts.el.querySelectorAll('input.row:checked'), function (c) { return c.value; });
};

/* 批量请求：ids 以 name（如 taskIdList[]）重复发送 */
function postIds(url, name, ids) {
    if (!ids.length) { alert('请先勾选记录'); return Promise.resolve(null); }
    return post(url, ids.map(function (id) { return [name, id]; }));
}

/* 以普通表单 POST 提交（下载文件或在新窗口打开结果） */
function postForm(action, params, target) {
    var f = document.createElement('form');
    f.method = 'post';
    f.action = action;
    if (target) f.target = target;
    new URLSearchParams(params).forEach(function (v, k) {
        var i = document.createElement('input');
        i.type = 'hidden';
        i.name = k;
        i.value = v;
        f.appendChild(i);
    });
    document.body.appendChild(f);
    f.submit();
    f.remove();
}

/* 规则行编辑：fields [{name, title, options [[值,文本]...] 可选, number 可选}]，每行一组输入框（不带 name，不随表单提交） */
function RowEditor(table, fields) {
    this.table = table;
    this.fields = fields;
    var h = '<thead><tr>';
    fields.forEach(function (f) { h += '<th>' + esc(f.title) + '</th>'; });
    table.innerHTML = h + '<th></th></tr></thead><tbody></tbody>';
}

RowEditor.prototype.add = function (obj) {
    obj = obj || {};
    var tr = document.createElement('tr');
    this.fields.forEach(function (f) {
        var td = document.createElement('td'), el;
        if (f.options) {
            el = document.createElement('select');
            f.options.forEach(function (op) {
                var o = document.createElement('option');
                o.value = op[0];
                o.textContent = op[1];
                el.appendChild(o);
            });
        } else {
            el = document.createElement('input');
        }
        el.setAttribute('data-f', f.name);
        var v = obj[f.name];
        if (v !== null && v !== undefined) el.value = v;
        td.appendChild(el);
        tr.appendChild(td);
    });
    var del = document.createElement('td');
    del.innerHTML = '<button type="button">删除</button>';
    del.firstChild.onclick = function () { tr.remove(); };
    tr.appendChild(del);
    this.table.tBodies[0].appendChild(tr);
};

RowEditor.prototype.set = function (list) {
    this.table.tBodies[0].innerHTML = '';
    (list || []).forEach(this.add, this);
};

/* 取所有行（首列为空的行跳过），数字下拉转为数字 */
RowEditor.prototype.rows = function () {
    var fields = this.fields, out = [];
    Array.prototype.forEach.call(this.table.tBodies[0].rows, function (tr) {
        var obj = {};
        fields.forEach(function (f) {
            var v = tr.querySelector('[data-f="' + f.name + '"]').value;
            obj[f.name] = f.number ? Number(v) : v;
        });
        if (String(obj[fields[0].name]).trim() !== '') out.push(obj);
    });
    return out;
};

/* 省/市/县联动下拉，值为名称 */
function bindArea(sheng, shi, xian, values) {
    values = values || {};
    function option(sel, name) {
        var o = document.createElement('option');
        o.value = name;
        o.textContent = name;
        sel.appendChild(o);
    }
    function fill(sel, parent, val) {
        sel.innerHTML = '<option value="">--</option>';
        var p = parent ? post('/common/getProvince', {name: parent}) : Promise.resolve([]);
        return p.catch(function () { return []; }).then(function (list) {
            (Array.isArray(list) ? list : []).forEach(function (a) { option(sel, a.name); });
            if (val) {
                sel.value = val;
                if (sel.value !== val) { option(sel, val); sel.value = val; }
            }
        });
    }
    sheng.onchange = function () { fill(shi, sheng.value); fill(xian, ''); };
    shi.onchange = function () { fill(xian, shi.value); };
    return fill(sheng, 'root', values.sheng)
        .then(function () { return fill(shi, values.sheng, values.shi); })
        .then(function () { return fill(xian, values.shi, values.xian); });
}

/* 任务日志表的列(采集概况的已采集表和任务日志页共用) */
var LOG_TYPES = {'0': '初始化', '1': '更新', '2': '元搜索'};
var LOG_COLUMNS = [
    {title: '任务名称', render: function (r) { return esc(r.taskName); }},
    {title: '类型', render: function (r) { return esc(LOG_TYPES[r.type] || r.type); }},
    {title: '开始时间', render: function (r) { return esc(fmtDate(r.startTime)); }},
    {title: '结束时间', render: function (r) { return esc(fmtDate(r.endTime)); }},
    {title: '首页状态码', render: function (r) { return esc(r.mainHtmlCode); }},
    {title: 'URL总数', render: function (r) { return esc(r.urlCountNum); }},
    {title: '采集数', render: function (r) { return esc(r.urlNum); }},
    {title: '错误数', render: function (r) { return esc(r.errUrlNum); }},
    {title: '无正文数', render: function (r) { return esc(r.noContentHtmlNum); }},
    {title: '警告数', render: function (r) { return esc(r.warnUrlHtmlNum); }},
    {title: '备注', render: function (r) { return esc(r.memo); }}
];
